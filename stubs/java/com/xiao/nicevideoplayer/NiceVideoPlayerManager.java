// Stand-in for com.xiao.nicevideoplayer.NiceVideoPlayerManager (NiceVieoPlayer library; written from the app's
// callers): keeps the one player that was started last.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {

    private static final NiceVideoPlayerManager INSTANCE = new NiceVideoPlayerManager();

    private NiceVideoPlayer current;

    private NiceVideoPlayerManager() {
    }

    public static NiceVideoPlayerManager instance() {
        return INSTANCE;
    }

    void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
        if (current != null && current != player) {
            current.releasePlayer();
        }
        current = player;
    }

    void forget(NiceVideoPlayer player) {
        if (current == player) {
            current = null;
        }
    }

    /** Releases the player that was started last, if any. */
    public void releaseNiceVideoPlayer() {
        if (current != null) {
            current.releasePlayer();
            current = null;
        }
    }

    /**
     * Lets a full-screen or small-window player take a back press. These players never leave
     * their frame, so this always returns false.
     */
    public boolean onBackPressd() {
        return false;
    }
}
