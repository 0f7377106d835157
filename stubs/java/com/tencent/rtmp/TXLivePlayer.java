// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePlayer (a live-stream player, native engine): a plain
// stand-in that keeps the calls' state and plays nothing, so it reports no events.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Remembers the view and the stream it was asked to play. No decoder is present, so nothing is
 * drawn and the listener is never called.
 */
public class TXLivePlayer {

    private TXCloudVideoView playerView;
    private ITXLivePlayListener listener;
    private String playUrl;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        playerView = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    /**
     * @return 0 when the request was taken, -1 for an empty address
     */
    public int startPlay(String url, int playType) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        playUrl = url;
        playing = true;
        return 0;
    }

    /**
     * @param clearLastFrame also blank the view
     */
    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        if (clearLastFrame && playerView != null) {
            playerView.invalidate();
        }
        return 0;
    }
}
