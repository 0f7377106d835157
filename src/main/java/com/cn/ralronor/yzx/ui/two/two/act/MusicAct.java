/*
 * Lists scene-music tracks built from Constant.musicsName and Constant.musicsUrl, and plays the
 * clicked one. Clicking a row saves its position as the meditation id, sets the play flag in
 * SharedAccount and calls initMusic. initMusic stops any current track, then plays the saved one.
 * Playback is driven by posting one reused PlayEvent on the EventBus. PlayerService is started
 * first, and onStop posts STOP.
 */
package com.cn.ralronor.yzx.ui.two.two.act;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.adapter.MusicAdapter;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.cn.ralronor.yzx.utils.Constant;
import com.cn.ralronor.yzx.utils.SharedAccount;
import com.lqr.audio.music.event.PlayEvent;
import com.lqr.audio.music.model.Song;
import com.lqr.audio.music.player.InitListener;
import com.lqr.audio.music.player.MusicPlayer;
import com.lqr.audio.music.player.PlayerService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicAct extends QTBaseActivity {

	private ListView listView;

	private MusicAdapter adapter;
	private List<JSONObject> listObject = new ArrayList<>();

	@Override
	public int bindLayout() {
		return R.layout.a_music;
	}

	@Override
	public void initView() {
		listView = (ListView) aq.id(R.id.listView).getView();

		setTitle("场景音乐", "", true);

		sharedAccount = SharedAccount.getInstance(act);

		// The player service is started before any track can be chosen.
		startService(new Intent(this, PlayerService.class));

		initListView();
	}

	private SharedAccount sharedAccount;

	private void initListView() {
		int musicId = sharedAccount.getMeditationId();
		if (adapter == null) {
			adapter = new MusicAdapter(act, listObject, R.layout.item_music);
		}
		// The saved meditation id is the row position stored on an earlier click, so it marks that
		// row as selected.
		adapter.setSelectPosition(musicId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = (JSONObject) parent.getItemAtPosition(position);
				if (item != null) {
					adapter.setSelectPosition(position);
					sharedAccount.putMeditationId(position);
					sharedAccount.putMeditation(true);
					initMusic();
				}
			}
		});
		Load();
	}

	private PlayEvent playEvent;
	int musicId;
	boolean playMusic = true;

	public boolean initMusic() {
		playMusic = sharedAccount.getMeditation();
		musicId = sharedAccount.getMeditationId();
		if (!playMusic) {
			// Both branches stop the current track first; only the play branch then starts a new
			// one.
			if (playEvent != null) {
				playEvent.setAction(PlayEvent.Action.STOP);
				EventBus.getDefault().post(playEvent);
			}
		} else {
			if (playEvent != null) {
				playEvent.setAction(PlayEvent.Action.STOP);
				EventBus.getDefault().post(playEvent);
			}
			// The modulo keeps a stored id inside the array. For example, with 5 urls, an id of 7
			// picks index 2.
			String url = Constant.musicsUrl[musicId % Constant.musicsUrl.length];
			play(url);
		}
		return playMusic;
	}

	private void play(String url) {
		if (playEvent == null) {
			playEvent = new PlayEvent();
		}
		List<Song> queue = new ArrayList<>();
		queue.add(getSong(url));
		playEvent.setAction(PlayEvent.Action.PLAY);
		playEvent.setQueue(queue);
		// The player is given the one-song queue at index 0 before the PLAY event is posted.
		MusicPlayer.getPlayer().setInit(queue, 0, new InitListener() {
			@Override
			public void initSuccess() {

			}

			@Override
			public void onComplete() {
			}
		});
		EventBus.getDefault().post(playEvent);
	}

	private Song getSong(String url) {
		Song song = new Song();
		song.setPath(url);
		return song;
	}

	private void Load() {
		listObject.clear();
		// musicsUrl must have at least as many entries as musicsName, or the url lookup goes out
		// of bounds.
		for(int i = 0; i < Constant.musicsName.length; i++){
			JSONObject obj = new JSONObject();
			try {
				obj.put("name",Constant.musicsName[i]);
				obj.put("url",Constant.musicsUrl[i]);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			listObject.add(obj);
		}
		adapter.notifyDataSetChanged();
	}

	@Override protected void onStop() {
		super.onStop();
		// STOP is only posted if this screen has played something, since playEvent is created in
		// play.
		if (playEvent != null) {
			playEvent.setAction(PlayEvent.Action.STOP);
			EventBus.getDefault().post(playEvent);
		}
	}
}
