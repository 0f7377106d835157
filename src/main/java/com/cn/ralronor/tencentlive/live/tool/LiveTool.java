/*
 * setInitPush must run first, because it makes the pusher and config. startPlugFlow then opens the
 * preview and publishes, and setStopRtmpPublish ends both. Push events go to whichever Listener
 * was set last, and isPushing records whether the last start succeeded.
 */
package com.cn.ralronor.tencentlive.live.tool;

import android.app.Activity;
import android.os.Bundle;

import com.cn.ralronor.tencentlive.live.widget.LinkMicPlayItem;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Vector;

/**
 * The master's live push (腾讯云直播推流): one shared pusher that previews the camera in a
 * TXCloudVideoView and publishes it to an rtmp address. Push events go to the Listener; stopping
 * the publish also stops the co-host (link mic) players handed over with setItems.
 */
public class LiveTool {

    private static LiveTool instance;

    private TXLivePusher mLivePusher;
    private TXLivePushConfig mLivePushConfig;
    private TXCloudVideoView mVideoView;
    private Listener listener;
    private Vector<LinkMicPlayItem> items;
    private boolean isPushing = false;

    private LiveTool() {
    }

    /**
     * The instance is made lazily on the first call; the second check inside the lock stops two
     * threads from each making one.
     */
    public static LiveTool getInstance() {
        if (instance == null) {
            synchronized (LiveTool.class) {
                if (instance == null) {
                    instance = new LiveTool();
                }
            }
        }
        return instance;
    }

    /** 初始化推流：绑定本页的预览view，之前的推流先停止 */
    public void setInitPush(Activity act, TXCloudVideoView videoView) {
        // Runs first, so that a push on the old pusher and any co-host players stop before the
        // pusher is replaced.
        setStopRtmpPublish();
        mVideoView = videoView;
        mLivePushConfig = new TXLivePushConfig();
        // Uses the application context, so the pusher held by this singleton does not keep the
        // activity alive.
        mLivePusher = new TXLivePusher(act.getApplicationContext());
        mLivePusher.setConfig(mLivePushConfig);
        mLivePusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                if (listener != null) {
                    listener.onPushListener(event, param);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
    }

    public TXLivePusher getmLivePusher() {
        return mLivePusher;
    }

    public TXLivePushConfig getmLivePushConfig() {
        return mLivePushConfig;
    }

    /** 是否点击对焦 */
    public void setTouchFocus(boolean touchFocus) {
        // Needs setInitPush first, since the pusher and config are null until then. The config is
        // set again so the pusher takes the change.
        mLivePushConfig.setTouchFocus(touchFocus);
        mLivePusher.setConfig(mLivePushConfig);
    }

    /** 美颜：风格、磨皮、美白、红润 */
    public void setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        mLivePusher.setBeautyFilter(style, beautyLevel, whiteningLevel, ruddyLevel);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 连麦的播放窗口，停止推流时一起停止 */
    public void setItems(Vector<LinkMicPlayItem> items) {
        this.items = items;
    }

    /** 开始推流（重新推流时先停止上一次） */
    public void startPlugFlow(String rtmpUrl) {
        if (mLivePusher == null) {
            return;
        }
        // When a push is already running, only that push stops and the preview stays on; otherwise
        // the preview starts first. A second call with a new address therefore swaps the stream
        // without restarting the camera.
        if (isPushing) {
            mLivePusher.stopPusher();
        } else {
            mLivePusher.startCameraPreview(mVideoView);
        }
        // startPusher returns 0 on success; on any other result the preview is stopped again, so a
        // failed start leaves the camera off.
        isPushing = mLivePusher.startPusher(rtmpUrl) == 0;
        if (!isPushing) {
            mLivePusher.stopCameraPreview(true);
        }
    }

    /** 切换前后摄像头 */
    public void switchCamera() {
        if (mLivePusher != null) {
            mLivePusher.switchCamera();
        }
    }

    /** 停止推流与预览，并停止连麦播放 */
    public void setStopRtmpPublish() {
        if (mLivePusher != null && isPushing) {
            mLivePusher.stopCameraPreview(true);
            mLivePusher.stopPusher();
        }
        // Cleared even when nothing was pushing, so the next startPlugFlow starts the preview
        // again.
        isPushing = false;
        if (items != null) {
            for (LinkMicPlayItem item : items) {
                item.stopPlay();
            }
        }
    }

    public interface Listener {
        /** 推流事件（与腾讯云的推流事件码相同） */
        void onPushListener(int event, Bundle param);
    }
}
