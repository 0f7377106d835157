// Stand-in for com.lqr.audio.music.player.InitListener (music part of the LQRAudioRecord package; written from
// the app's callers).
package com.lqr.audio.music.player;

/** Told when the queue's track is ready and playing, and when the queue has played to its end. */
public interface InitListener {
    void initSuccess();

    void onComplete();
}
