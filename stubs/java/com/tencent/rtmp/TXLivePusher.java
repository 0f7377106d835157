// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePusher (camera capture and stream push: a device and a
// native engine): a plain stand-in that keeps the calls' state, captures and sends nothing, and so reports no events.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Remembers its settings, preview view and push address. No camera is opened and no stream is
 * sent, so the preview stays black and the listener is never called.
 */
public class TXLivePusher {

    private TXLivePushConfig config;
    private ITXLivePushListener listener;
    private TXCloudVideoView previewView;
    private String pushUrl;
    private boolean frontCamera = true;
    private int[] beauty = new int[4];

    public TXLivePusher(Context context) {
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    /** Style, smoothing, whitening and ruddiness levels; kept only. */
    public boolean setBeautyFilter(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
        beauty = new int[]{style, beautyLevel, whiteningLevel, ruddyLevel};
        return true;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        previewView = view;
    }

    /**
     * @param clearLastFrame also blank the view
     */
    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && previewView != null) {
            previewView.invalidate();
        }
        previewView = null;
    }

    /**
     * @return 0 when the request was taken, -1 for an empty address
     */
    public int startPusher(String url) {
        if (url == null || url.length() == 0) {
            return -1;
        }
        pushUrl = url;
        return 0;
    }

    public void stopPusher() {
        pushUrl = null;
    }

    /** Swaps between the front and back camera. */
    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
