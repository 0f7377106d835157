// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.api.RefreshHeader (written from the app's callers).
package com.scwang.smartrefresh.layout.api;

/**
 * A header view shown above the content while it is pulled down. Implementations are Views.
 */
public interface RefreshHeader {

    /**
     * Called by the layout as the header moves.
     *
     * @param percent pulled distance over the header height (1 = enough to refresh)
     * @param working true while the refresh is running
     */
    void onMoving(float percent, boolean working);
}
