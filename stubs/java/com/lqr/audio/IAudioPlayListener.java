// Stand-in for com.lqr.audio.IAudioPlayListener (LQRAudioRecord library; written from the app's callers).
package com.lqr.audio;

import android.net.Uri;

/** Told when a clip starts, is stopped early, or plays to its end. */
public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
