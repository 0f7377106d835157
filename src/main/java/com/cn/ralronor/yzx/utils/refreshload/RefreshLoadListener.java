/*
 * Receives the events InitRefreshLoad forwards after it has already closed the matching indicator.
 */
package com.cn.ralronor.yzx.utils.refreshload;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface RefreshLoadListener {
    public void onRefresh(RefreshLayout refreshLayout);

    public void onLoadmore(RefreshLayout refreshLayout);
}
