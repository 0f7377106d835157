// Stand-in for Tencent LiteAV's com.tencent.rtmp.TXLivePusher (camera capture and stream push, native engine):
// only the type, which the app's LiveTool hands out; it pushes nothing.
package com.tencent.rtmp;

import android.content.Context;

/** A stream pusher with no engine behind it. */
public class TXLivePusher {

    public TXLivePusher(Context context) {
    }
}
