// Stand-in for com.lqr.audio.music.event.PlayEvent (music part of the LQRAudioRecord package; written from the
// app's callers): posted on EventBus, handled by PlayerService.
package com.lqr.audio.music.event;

import com.lqr.audio.music.model.Song;

import java.util.List;

/** A request to the music player: what to do and, for PLAY, which tracks. */
public class PlayEvent {

    public enum Action {
        /** Play the queue from its start index. */
        PLAY,
        /** Go on after a pause (or play the queue again after a stop). */
        START,
        PAUSE,
        STOP
    }

    private Action action;
    private List<Song> queue;

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public List<Song> getQueue() {
        return queue;
    }

    public void setQueue(List<Song> queue) {
        this.queue = queue;
    }
}
