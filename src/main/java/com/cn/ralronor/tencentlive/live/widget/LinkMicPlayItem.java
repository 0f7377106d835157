/*
 * Each item adds its own hidden video view to the activity's content frame when it is made, and
 * owns one player bound to that view. startPlay picks the stream type from the address and shows
 * the view only if playback started; stopPlay stops and hides it. LiveTool stops all items when a
 * push ends.
 */
package com.cn.ralronor.tencentlive.live.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * One co-host (连麦) window: a small video view laid over the activity's content at the top
 * right, the index-th from the top, shown while it plays a stream. Play events go to the
 * ItemListener.
 */
public class LinkMicPlayItem {

    private static final int PLAY_TYPE_LIVE_RTMP = 0;
    private static final int PLAY_TYPE_LIVE_FLV = 1;

    private final TXCloudVideoView mVideoView;
    private final TXLivePlayer mLivePlayer;
    private ItemListener itemListener;
    private boolean isPlaying = false;

    public LinkMicPlayItem(Activity activity, int index) {
        float density = activity.getResources().getDisplayMetrics().density;
        mVideoView = new TXCloudVideoView(activity);
        mVideoView.setVisibility(View.GONE);
        // The window is 100 by 150 dp, turned into pixels with the screen density; for example,
        // 300 by 450 px at density 3.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (100 * density), (int) (150 * density),
                Gravity.TOP | Gravity.RIGHT);
        params.rightMargin = (int) (10 * density);
        // Windows stack down the right edge 160 dp apart, starting 80 dp from the top. Index 0 and
        // 1 share the first slot; index 3 gets 80 + 320 = 400 dp.
        params.topMargin = (int) ((80 + 160 * Math.max(index - 1, 0)) * density);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(mVideoView, params);

        mLivePlayer = new TXLivePlayer(activity);
        mLivePlayer.setPlayerView(mVideoView);
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                if (itemListener != null) {
                    itemListener.onPlayListener(event, param);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /** 播放连麦者的流（rtmp或flv地址） */
    public void startPlay(String playUrl) {
        if (isPlaying) {
            mLivePlayer.stopPlay(true);
        }
        // An address starting with rtmp plays as RTMP; any other, or null, plays as FLV.
        int type = playUrl != null && playUrl.startsWith("rtmp") ? PLAY_TYPE_LIVE_RTMP : PLAY_TYPE_LIVE_FLV;
        // A nonzero return means playback did not start, so the view is hidden.
        isPlaying = mLivePlayer.startPlay(playUrl, type) == 0;
        mVideoView.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    public void stopPlay() {
        // When nothing is playing, the view is only hidden, so repeated calls do nothing more.
        if (isPlaying) {
            mLivePlayer.stopPlay(true);
            isPlaying = false;
        }
        mVideoView.setVisibility(View.GONE);
    }

    public interface ItemListener {
        /** 播放事件（与腾讯云的播放事件码相同） */
        void onPlayListener(int event, Bundle param);
    }
}
