/*
 * A list requests the next page from its listener when scrolling comes to rest with its last row
 * shown. The constructor inflates a footer with a spinner and hint, adds it as the final row, and
 * makes the list its own scroll listener. isLoading is raised before each onLoadMore and stays
 * raised until onLoadComplete. isHaveMoreData, changed through setHaveMoreData or the onLoadEnd
 * and onLoadHave methods, decides whether loading may start and what the footer shows.
 */
package com.cn.ralronor.yzx.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mOnLoadMoreListener;
    private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
    private boolean isHaveMoreData = true;
    private boolean isLoading = false;
    private View footerView;
    private ProgressBar progressBar;
    private TextView tvHint;
    private LinearLayout llFooter;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_load_footer, null);
        progressBar = (ProgressBar) footerView
                .findViewById(R.id.footer_progressbar);
        tvHint = (TextView) footerView
                .findViewById(R.id.footer_hint_textview);

        llFooter = (LinearLayout) footerView
                .findViewById(R.id.llFooter);
        // With isSelectable false the footer row cannot be selected or clicked like an item; as a
        // real row it is counted by getCount, so 10 items give a count of 11 and a load needs
        // position 10, the footer, on screen.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setRefreshAndLoadMoreView(
            RefreshAndLoadMoreView mRefreshAndLoadMoreView) {
        this.mRefreshAndLoadMoreView = mRefreshAndLoadMoreView;
    }

    /**
     * False shows the end-of-data hint without a spinner; true shows the loading hint with the
     * spinner.
     */
    public void setHaveMoreData(boolean isHaveMoreData) {
        this.isHaveMoreData = isHaveMoreData;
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
    /**
     * Only llFooter is hidden or shown; the footer row itself stays in the list either way.
     */
    public void onLoadEnd(boolean show) {
        setHaveMoreData(false);

        if (show) {
            llFooter.setVisibility(View.VISIBLE);
        } else {
            llFooter.setVisibility(View.GONE);
        }
    }
    /**
     * The custom text is set after setHaveMoreData so it replaces the default end-of-data hint.
     */
    public void onLoadEnd(String show) {
        setHaveMoreData(false);
        tvHint.setText(show);
        progressBar.setVisibility(View.GONE);
    }

    public void onLoadHave() {
        setHaveMoreData(true);
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            // readyToLoad is the usual path and needs a linked refresh view that is not
            // refreshing.
            boolean readyToLoad = view.getLastVisiblePosition() == view.getCount() - 1
                    && mRefreshAndLoadMoreView != null
                    && !mRefreshAndLoadMoreView.isRefreshing()
                    && !isLoading && mOnLoadMoreListener != null
                    && isHaveMoreData;

            boolean isLast = view.getLastVisiblePosition() == view.getCount() - 1;
            boolean canLoad = !isLoading && mOnLoadMoreListener != null
                    && isHaveMoreData;
            // isLoading is raised before the callback, so a second idle event during the same load
            // fails the !isLoading test.
            if (readyToLoad) {
                isLoading = true;
                mOnLoadMoreListener.onLoadMore();
            } else {
                // This branch is reached when the refresh view is unset or refreshing. Loading
                // more happens here only when no refresh view is set and the last position shows.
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
        // Scroll positions are forwarded unchanged whenever a listener is set.
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);
    }

}
