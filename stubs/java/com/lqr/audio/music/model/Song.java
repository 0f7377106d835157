// Stand-in for com.lqr.audio.music.model.Song (music part of the LQRAudioRecord package; written from the app's callers).
package com.lqr.audio.music.model;

/** One track: where to play it from (a URL or a file path). */
public class Song {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
