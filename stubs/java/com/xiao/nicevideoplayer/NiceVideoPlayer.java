// Stand-in for com.xiao.nicevideoplayer.NiceVideoPlayer (NiceVieoPlayer library, a video renderer): a plain
// black FrameLayout that holds its controller and plays nothing.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Keeps the address it is set up with and shows its controller over a black frame. start()
 * makes it the player NiceVideoPlayerManager releases; no video is decoded.
 */
public class NiceVideoPlayer extends FrameLayout {

    /** 222 asks for the system's MediaPlayer; kept only, since nothing is decoded. */
    private int playerType;
    private String url;
    private Map<String, String> headers;
    private NiceVideoPlayerController controller;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    /** Shows the controller over the frame, replacing any earlier one. */
    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void start() {
        if (url != null) {
            NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        }
    }

    public void releasePlayer() {
        NiceVideoPlayerManager.instance().forget(this);
    }
}
