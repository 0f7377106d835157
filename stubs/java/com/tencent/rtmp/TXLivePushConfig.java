// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePushConfig: only the type, which the app's LiveTool
// hands out.
package com.tencent.rtmp;

/** Push settings; none are read here. */
public class TXLivePushConfig {

    public TXLivePushConfig() {
    }
}
