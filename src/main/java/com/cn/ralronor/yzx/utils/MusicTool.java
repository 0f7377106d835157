package com.cn.ralronor.yzx.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the prayer hall's looping music from a raw resource. Every call takes a null player
 * quietly.
 */
public class MusicTool {

    /**
     * A looping player of the raw resource, not yet started; null when it can't be made.
     */
    public MediaPlayer createPlayer(Context context, int rawId) {
        MediaPlayer mp = MediaPlayer.create(context, rawId);
        if (mp != null) {
            mp.setLooping(true);
        }
        return mp;
    }

    public void play(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            mp.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a paused player.
     *
     * @return false when there is no player or it can't play any more (stopped)
     */
    public boolean start(MediaPlayer mp) {
        if (mp == null) {
            return false;
        }
        try {
            mp.start();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            if (mp.isPlaying()) {
                mp.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the player; start() can't resume it afterwards (it answers false).
     */
    public void stop(MediaPlayer mp) {
        if (mp == null) {
            return;
        }
        try {
            mp.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
