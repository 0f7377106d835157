// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePushConfig (written from the app's callers): push
// settings, kept but read by no engine.
package com.tencent.rtmp;

/** Push settings. */
public class TXLivePushConfig {

    private boolean touchFocus = true;

    public TXLivePushConfig() {
    }

    /** Whether a tap on the preview focuses the camera there. */
    public void setTouchFocus(boolean touchFocus) {
        this.touchFocus = touchFocus;
    }
}
