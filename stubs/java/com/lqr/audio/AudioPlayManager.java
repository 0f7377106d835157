// Stand-in for com.lqr.audio.AudioPlayManager (LQRAudioRecord library): plays one voice clip at a time,
// handing the playback on to android.media.MediaPlayer (own code written from the app's callers).
package com.lqr.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Starting a clip stops the one before it (its listener hears onStop).
 */
public class AudioPlayManager {

    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer player;
    private Uri playingUri;
    private IAudioPlayListener listener;

    private AudioPlayManager() {
    }

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startPlay(Context context, final Uri uri, IAudioPlayListener playListener) {
        stopPlay();
        if (context == null || uri == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        playingUri = uri;
        listener = playListener;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                IAudioPlayListener l;
                synchronized (AudioPlayManager.this) {
                    if (m != player) {
                        return;
                    }
                    l = listener;
                }
                m.start();
                if (l != null) {
                    l.onStart(uri);
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                IAudioPlayListener l = release(m);
                if (l != null) {
                    l.onComplete(uri);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                IAudioPlayListener l = release(m);
                if (l != null) {
                    l.onStop(uri);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(context.getApplicationContext(), uri);
            mp.prepareAsync();
        } catch (Exception e) {
            IAudioPlayListener l = release(mp);
            if (l != null) {
                l.onStop(uri);
            }
        }
    }

    /** Stops the clip that is playing, if any; its listener hears onStop. */
    public void stopPlay() {
        Uri uri;
        IAudioPlayListener l;
        synchronized (this) {
            uri = playingUri;
            l = release(player);
        }
        if (l != null) {
            l.onStop(uri);
        }
    }

    /** Releases the given player if it is the current one and returns its listener. */
    private synchronized IAudioPlayListener release(MediaPlayer mp) {
        if (mp == null || mp != player) {
            return null;
        }
        IAudioPlayListener l = listener;
        player = null;
        playingUri = null;
        listener = null;
        try {
            mp.stop();
        } catch (IllegalStateException ignored) {
            // not started yet
        }
        mp.release();
        return l;
    }
}
