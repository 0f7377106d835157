/*
 * Replays a single video whose address comes in the "data" extra and whose title comes in "title".
 * It uses the same player and controller setup as PlayVideoAct but does not loop, and it hides the
 * full-screen button. onStop releases the shared player. Back presses, finish and outside touches
 * are first offered to the player manager, and the activity acts only when the manager declines
 * them.
 */
package com.cn.ralronor.yzx.ui.common.two;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.base.QTBaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

/**
 * 直播重播
 * 
 */
public class RebroadcastAct extends QTBaseActivity {

	private NiceVideoPlayer player;
	String title;
	private String url;

	@Override
	protected void Init() {
		haveBar = false;
	}

	@Override
	public int bindLayout() {
		return R.layout.a_play_video_1;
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
		startPlay(url);
	}

	private void startPlay(String path) {
		// The whole string is used as one address; there is no comma splitting here.
		player.setUp(path, null);
		TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        player.setController(controller);
		// The controller's full-screen button is hidden when present, so there is no control for
		// switching to full screen.
		ImageView mFullScreen = controller.mFullScreen;
		if (mFullScreen != null) {
			mFullScreen.setVisibility(View.GONE);
		}

	}

	@Override
	public void doBusiness(Context mContext) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
	}

	@Override
	public void onBackPressed() {
		if (!NiceVideoPlayerManager.instance().onBackPressd()) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		// As with back presses, the screen closes only when the manager does not handle the call.
		if (!NiceVideoPlayerManager.instance().onBackPressd()) {
			super.finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// An outside touch that the manager handles as a back action is dropped; other events pass
		// through normally.
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE && NiceVideoPlayerManager.instance().onBackPressd()) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
