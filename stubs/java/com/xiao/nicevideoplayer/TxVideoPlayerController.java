// Stand-in for com.xiao.nicevideoplayer.TxVideoPlayerController (NiceVieoPlayer library, modified fork used by the
// app; a video renderer's controls): a plain overlay with the title and a full-screen button, no playback.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the video's title along the top and a full-screen button in the bottom corner. No video
 * is decoded here, so a clip never completes and the listener is never called.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController {

    public interface PlayListner {
        void completed();
    }

    /** The full-screen button; callers may hide it. */
    public ImageView mFullScreen;

    private final TextView title;
    private PlayListner listner;

    public TxVideoPlayerController(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setSingleLine(true);
        title.setPadding(pad, pad, pad, pad);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP));

        mFullScreen = new ImageView(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setStroke((int) (2 * density), Color.WHITE);
        mFullScreen.setImageDrawable(frame);
        int size = (int) (24 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(pad, pad, pad, pad);
        addView(mFullScreen, lp);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setListner(PlayListner listner) {
        this.listner = listner;
    }
}
