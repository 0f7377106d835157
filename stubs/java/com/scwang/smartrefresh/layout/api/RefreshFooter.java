// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.api.RefreshFooter (written from the app's callers).
package com.scwang.smartrefresh.layout.api;

/**
 * A footer view shown below the content while it is pulled up. Implementations are Views.
 */
public interface RefreshFooter {

    /**
     * Called by the layout as the footer moves.
     *
     * @param percent pulled distance over the footer height (1 = enough to load)
     * @param working true while the load is running
     */
    void onMoving(float percent, boolean working);
}
