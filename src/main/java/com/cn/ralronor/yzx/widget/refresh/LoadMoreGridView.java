/*
 * A grid asks its listener for the next page when scrolling stops with the last position on
 * screen. The constructor inflates a footer holding a spinner and hint text, adds it after the
 * items, and registers the grid as its own scroll listener. A load starts only while isLoading is
 * false and isHaveMoreData is true. The caller must call onLoadComplete after each onLoadMore to
 * allow the next one. A linked RefreshAndLoadMoreView blocks loads while it reports that it is
 * refreshing.
 */
package com.cn.ralronor.yzx.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;
import com.cn.ralronor.yzx.widget.GridViewWithHAF;

/**
 * 
 * 监听GridView滑动到底部的自定义控件
 * */
public class LoadMoreGridView extends GridViewWithHAF implements
        AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    /**
     * Starts true so the first stop at the bottom can load; onLoadEnd clears it and onLoadHave
     * sets it again.
     */
    private boolean isHaveMoreData = true;
    /**
     * Set just before onLoadMore and cleared only by onLoadComplete, so while a page is pending,
     * further stops at the bottom start nothing.
     */
    private boolean isLoading = false;
    private View footerView;
    private ProgressBar progressBar;
    private TextView tvHint;
    private LinearLayout llFooter,llItem;

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_load_footer, null);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.footer_progressbar);
        tvHint = (TextView) footerView
                .findViewById(R.id.footer_hint_textview);
        llFooter = (LinearLayout) footerView
                .findViewById(R.id.llFooter);
        llItem = (LinearLayout) footerView
                .findViewById(R.id.llItem);
        addFooterView(footerView);
        setOnScrollListener(this);
    }

    public void setRefreshAndLoadMoreView(
            RefreshAndLoadMoreView mRefreshAndLoadMoreView) {
        this.mRefreshAndLoadMoreView = mRefreshAndLoadMoreView;
    }

    public void setHaveMoreData(boolean isHaveMoreData) {
        this.isHaveMoreData = isHaveMoreData;
        // False shows the end-of-data hint and hides the spinner; true restores the loading hint
        // with the spinner.
        if (!isHaveMoreData) {
            tvHint.setText("只有这么多啦");
            progressBar.setVisibility(View.GONE);
        } else {
            tvHint.setText("正在加载");
            progressBar.setVisibility(View.VISIBLE);

        }
    }

    public void onLoadEnd() {
        setHaveMoreData(false);
    }

    public void onLoadHave() {
        setHaveMoreData(true);
    }
    /**
     * Besides marking the end of data, show decides whether the footer's two inner layouts stay
     * visible (true) or collapse (false).
     */
    public void onLoadEnd(boolean show) {
        setHaveMoreData(false);

        if (show) {
            llFooter.setVisibility(View.VISIBLE);
            llItem.setVisibility(View.VISIBLE);
        } else {
            llFooter.setVisibility(View.GONE);
            llItem.setVisibility(View.GONE);
        }
    }
    public void onLoadComplete() {
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // For example, when getCount is 21 the grid must report 20 as its last visible position,
        // so only a stop with the final position on screen passes this check.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == view.getCount() - 1
                && mRefreshAndLoadMoreView != null
                && !mRefreshAndLoadMoreView.isRefreshing() && !isLoading
                && mOnLoadMoreListener != null && isHaveMoreData) {
            // Because isLoading is now true, readyToLoad and canLoad below both come out false, so
            // one stop calls onLoadMore at most once.
            isLoading = true;
            mOnLoadMoreListener.onLoadMore();
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            boolean readyToLoad = view.getLastVisiblePosition() == view.getCount() - 1
                    && mRefreshAndLoadMoreView != null
                    && !mRefreshAndLoadMoreView.isRefreshing()
                    && !isLoading && mOnLoadMoreListener != null
                    && isHaveMoreData;

            // isLast and canLoad split out the parts of readyToLoad that do not involve the
            // refresh view, so the fallback branch can test them alone.
            boolean isLast = view.getLastVisiblePosition() == view.getCount() - 1;
            boolean canLoad = !isLoading && mOnLoadMoreListener != null
                    && isHaveMoreData;
            if (readyToLoad) {
                isLoading = true;
                mOnLoadMoreListener.onLoadMore();
            } else {
                // This branch is reached when the refresh view is unset or is refreshing. A load
                // is requested here only when no refresh view is set and the last position shows.
                if (isLast && mRefreshAndLoadMoreView == null) {
                    if (canLoad) {
                        isLoading = true;
                        mOnLoadMoreListener.onLoadMore();
                    }

                }
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Every scroll callback is passed on unchanged; nothing is forwarded until
        // setOnLoadMoreListener has been called.
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * onLoadMore should fetch the next page and then call onLoadComplete, plus onLoadEnd once
     * nothing is left.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);
    }

}
