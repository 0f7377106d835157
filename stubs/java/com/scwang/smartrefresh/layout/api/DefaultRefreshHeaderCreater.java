// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater (written from the app's callers).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/** Builds the header of every SmartRefreshLayout created after it is set. */
public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
