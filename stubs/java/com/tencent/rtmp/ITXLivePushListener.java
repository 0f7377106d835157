// Stand-in for Tencent LiteAV's com.tencent.rtmp.ITXLivePushListener (written from the app's callers).
package com.tencent.rtmp;

import android.os.Bundle;

/** Pusher events (event code plus details) and periodic network figures. */
public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
