package com.cn.ralronor.yzx.widget.scan.camera;

public interface PreviewFrameShotListener {

    void onPreviewFrame(byte[] data, Size size);

}
