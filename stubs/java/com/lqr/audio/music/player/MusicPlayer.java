// Stand-in for com.lqr.audio.music.player.MusicPlayer (music part of the LQRAudioRecord package): a queue
// player handing the playback on to android.media.MediaPlayer (own code written from the app's callers).
package com.lqr.audio.music.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lqr.audio.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared player. setInit gives it a queue and where to start; PlayerService then plays,
 * pauses, resumes and stops it as PlayEvents arrive. Tracks play in turn; after the last one the
 * InitListener hears onComplete.
 */
public class MusicPlayer {

    private static final MusicPlayer PLAYER = new MusicPlayer();

    private final List<Song> queue = new ArrayList<Song>();
    private int index;
    private InitListener initListener;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean paused;

    private MusicPlayer() {
    }

    public static MusicPlayer getPlayer() {
        return PLAYER;
    }

    /** Sets the queue and start index; nothing plays until PlayerService receives PLAY. */
    public synchronized void setInit(List<Song> songs, int startIndex, InitListener listener) {
        queue.clear();
        if (songs != null) {
            queue.addAll(songs);
        }
        index = Math.max(0, Math.min(startIndex, queue.size() - 1));
        initListener = listener;
    }

    /** Plays the given queue (or the one set by setInit when it is null) from the current index. */
    synchronized void play(List<Song> songs) {
        if (songs != null && !sameQueue(songs)) {
            queue.clear();
            queue.addAll(songs);
            index = 0;
        }
        playCurrent();
    }

    /** Goes on after a pause; after a stop it plays the current track again. */
    synchronized void resume() {
        if (mediaPlayer != null) {
            if (prepared && paused) {
                mediaPlayer.start();
            }
            paused = false;
        } else if (!queue.isEmpty()) {
            playCurrent();
        }
    }

    synchronized void pause() {
        if (mediaPlayer != null) {
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            paused = true;
        }
    }

    synchronized void stop() {
        releasePlayer();
    }

    private boolean sameQueue(List<Song> songs) {
        if (songs.size() != queue.size()) {
            return false;
        }
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) != queue.get(i)) {
                return false;
            }
        }
        return true;
    }

    private void playCurrent() {
        releasePlayer();
        if (index < 0 || index >= queue.size() || queue.get(index).getPath() == null) {
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                InitListener l;
                synchronized (MusicPlayer.this) {
                    if (m != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    if (!paused) {
                        m.start();
                    }
                    l = initListener;
                }
                if (l != null) {
                    l.initSuccess();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer m) {
                onTrackEnd(m);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer m, int what, int extra) {
                synchronized (MusicPlayer.this) {
                    if (m == mediaPlayer) {
                        releasePlayer();
                    }
                }
                return true;
            }
        });
        try {
            mp.setDataSource(queue.get(index).getPath());
            mp.prepareAsync();
        } catch (Exception e) {
            releasePlayer();
        }
    }

    private void onTrackEnd(MediaPlayer m) {
        InitListener done = null;
        synchronized (this) {
            if (m != mediaPlayer) {
                return;
            }
            releasePlayer();
            if (index + 1 < queue.size()) {
                index++;
                playCurrent();
            } else {
                done = initListener;
            }
        }
        if (done != null) {
            done.onComplete();
        }
    }

    private void releasePlayer() {
        MediaPlayer mp = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        paused = false;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            mp.release();
        }
    }
}
