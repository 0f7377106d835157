/*
 * Callback that receives one camera preview frame's raw bytes and its dimensions.
 */
package com.cn.ralronor.yzx.widget.scan.camera;

import android.hardware.Camera.Size;

public interface PreviewFrameShotListener {

    void onPreviewFrame(byte[] data, Size size);

}
