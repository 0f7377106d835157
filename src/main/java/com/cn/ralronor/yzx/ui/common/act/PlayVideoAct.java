/*
 * Plays one or more videos passed as a comma-separated address string in the "data" extra, with
 * the title under "title". initView splits the addresses and starts the first one, and the
 * controller's completion callback then steps through them in a loop. onStop releases the shared
 * player. Back presses, finish and outside touches are first offered to the player manager, and
 * the activity acts only when the manager does not handle them.
 */
package com.cn.ralronor.yzx.ui.common.act;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

/**
 * 视频播放
 * 
 */
public class PlayVideoAct extends QTBaseActivity {

	private NiceVideoPlayer player;
	String title;
	private String url;

	@Override
	protected void Init() {
		haveBar = false;
	}

	@Override
	public int bindLayout() {
		return R.layout.a_play_video;
	}

	@Override
	public void initParms(Bundle parms) {
		if (parms != null) {
			url = parms.getString("data");
			title = parms.getString("title");
		}
	}

	@Override
	public void initView() {
		player = (NiceVideoPlayer) aq.id(R.id.player).getView();
		player.setPlayerType(222);
		aq.id(R.id.ibBack).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// For example, "a.mp4,b.mp4" gives two entries, and a string without commas gives one.
		urls = url.split(",");
		startPlay(0);
	}

	/**
	 * Position in urls of the video now loaded; startPlay sets it and completed() advances it.
	 */
	private int index;
	// 播放连接
	String[] urls = null;

	private void startPlay(int index_) {

		// The field must be set before setUp, because the completion listener keeps counting from
		// it.
		this.index = index_;

		player.setUp(urls[index], null);

		// A new controller is made on each call and carries the title and the completion listener.
		TxVideoPlayerController controller = new TxVideoPlayerController(this);
		controller.setTitle(title);
		player.setController(controller);

		controller.setListner(new com.xiao.nicevideoplayer.TxVideoPlayerController.PlayListner() {

			@Override
			public void completed() {
				// The index goes back to 0 after the last address, so urls[0] follows the last one.
				index++;
				// 从新播放
				if (index >= urls.length) {
					index = 0;
				}
				// After the wrap above, index is already below urls.length, so the modulo leaves
				// it unchanged. With three addresses, finishing index 2 loads index 0.
				player.setUp(urls[index % urls.length], null);
				player.releasePlayer();
				player.start();
			}

		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
	}

	@Override
	public void onBackPressed() {
		// The manager gets the first chance to handle back; the default back behaviour runs only
		// when it returns false.
		if (!NiceVideoPlayerManager.instance().onBackPressd()) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// finish is guarded the same way, so the back button in the layout also goes through the
		// manager first.
		if (!NiceVideoPlayerManager.instance().onBackPressd()) {
			super.finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An outside touch is dropped by returning false when the manager handles it as a back
		// action; all other events pass on normally.
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE && NiceVideoPlayerManager.instance().onBackPressd()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
