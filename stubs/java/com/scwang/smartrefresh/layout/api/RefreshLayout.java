// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.api.RefreshLayout (written from the app's callers).
package com.scwang.smartrefresh.layout.api;

/**
 * What the refresh and load-more listeners receive: the layout that started them.
 */
public interface RefreshLayout {

    /** Closes a running refresh; the header slides back. */
    void finishRefresh();

    /** Closes a running load-more; the footer slides back. */
    void finishLoadmore();
}
