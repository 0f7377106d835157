// Stand-in for Tencent LiteAV's com.tencent.rtmp.ui.TXCloudVideoView (a video renderer): a plain black
// FrameLayout, since no stream is decoded here.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The surface a player or pusher draws into; here it stays an empty black frame. */
public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }
}
