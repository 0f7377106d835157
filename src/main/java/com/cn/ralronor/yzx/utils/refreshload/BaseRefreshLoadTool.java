/*
 * Sets up SmartRefreshLayout pull-to-refresh and load-more. Init registers process-wide default
 * header and footer creators, so it must run before building layouts that rely on them.
 * InitRefreshLoad wires a layout to a RefreshLoadListener and sets its sizes and scroll behaviour,
 * and finish closes both indicators.
 */
package com.cn.ralronor.yzx.utils.refreshload;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.cn.ralronor.yzx.R;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class BaseRefreshLoadTool {

    /**
     * A layout that falls back to a default header gets a Material spinner tinted with
     * R.color.primary, and a default footer is a classic footer stretched to match the layout.
     */
    public static void Init(){
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new  DefaultRefreshHeaderCreater () {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                MaterialHeader header = new MaterialHeader(context);
                int color = ContextCompat.getColor(context, R.color.primary);
                header.setColorSchemeColors(color);
                return header;
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater (new  DefaultRefreshFooterCreater () {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.MatchLayout);
            }
        });
    }



    public static void InitRefreshLoad(SmartRefreshLayout refreshLayout, RefreshLoadListener listener) {

        // Each callback closes its own indicator before telling the listener, so the indicator
        // disappears as soon as the gesture fires and the listener never has to finish it; with a
        // null listener only the closing happens.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh();//传入false表示刷新失败
                if (listener != null) listener.onRefresh(refreshlayout);

            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadmore();//传入false表示加载失败
                if (listener != null) listener.onLoadmore(refreshlayout);
            }
        });

        refreshLayout.setHeaderHeight(60);
        refreshLayout.setFooterHeight(10);

        // No bounce past the edges, load more fires on its own when content reaches the end, and
        // the content stays put while the header is pulled down.
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableHeaderTranslationContent(false);


        // Clears any refresh or load still showing on the layout.
        finish(refreshLayout);

    }


    /**
     * Does nothing for a null layout.
     */
    public static void finish(SmartRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }
    }
}
