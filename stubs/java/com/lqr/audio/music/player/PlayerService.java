// Stand-in for com.lqr.audio.music.player.PlayerService (music part of the LQRAudioRecord package; own code
// written from the app's callers): a started Service that drives MusicPlayer from PlayEvents on EventBus.
package com.lqr.audio.music.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lqr.audio.music.event.PlayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens on the default EventBus while it lives: PLAY plays the event's queue, START resumes,
 * PAUSE pauses, STOP stops. Music stops when the service is destroyed.
 */
public class PlayerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayEvent event) {
        if (event == null || event.getAction() == null) {
            return;
        }
        MusicPlayer player = MusicPlayer.getPlayer();
        switch (event.getAction()) {
            case PLAY:
                player.play(event.getQueue());
                break;
            case START:
                player.resume();
                break;
            case PAUSE:
                player.pause();
                break;
            case STOP:
                player.stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        MusicPlayer.getPlayer().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
