// Stand-in for com.xiao.nicevideoplayer.NiceVideoPlayerController (NiceVieoPlayer library, a video renderer):
// the overlay a NiceVideoPlayer shows; a plain FrameLayout here.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

/** Base of the overlays set on a NiceVideoPlayer. */
public abstract class NiceVideoPlayerController extends FrameLayout {

    public NiceVideoPlayerController(Context context) {
        super(context);
    }
}
