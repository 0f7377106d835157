// Stand-in for Tencent LiteAV's com.tencent.rtmp.ITXLivePlayListener (written from the app's callers).
package com.tencent.rtmp;

import android.os.Bundle;

/** Player events (event code plus details) and periodic network figures. */
public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
