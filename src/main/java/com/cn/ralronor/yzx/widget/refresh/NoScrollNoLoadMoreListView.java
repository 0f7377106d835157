/*
 * A list is sized to its full content for use inside a scrolling parent, with an idle-at-last-row
 * load trigger. setHaveMoreData(true) shows a pull-up hint with the spinner hidden. The spinner
 * appears only through setLoadMore(true), so the caller drives the loading look apart from
 * isHaveMoreData and isLoading. A footer with spinner, hint and two inner layouts is added as a
 * non-selectable last row.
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

public class NoScrollNoLoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener mOnLoadMoreListener;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	private boolean isHaveMoreData = true;
	private boolean isLoading = false;
	private View footerView;
	private ProgressBar progressBar;
	private TextView tvHint;
	private LinearLayout llFooter;
	LinearLayout llItem;

	public NoScrollNoLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_load_footer, null);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_progressbar);
		tvHint = (TextView) footerView
				.findViewById(R.id.footer_hint_textview);

		llFooter = (LinearLayout) footerView.findViewById(R.id.llFooter);
		llItem = (LinearLayout) footerView.findViewById(R.id.llItem);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setRefreshAndLoadMoreView(
			RefreshAndLoadMoreView mRefreshAndLoadMoreView) {
		this.mRefreshAndLoadMoreView = mRefreshAndLoadMoreView;
	}

	/**
	 * Both branches hide the spinner: false shows the end-of-data hint, true shows the pull-up
	 * hint.
	 */
	public void setHaveMoreData(boolean isHaveMoreData) {
		this.isHaveMoreData = isHaveMoreData;
		if (!isHaveMoreData) {
			tvHint.setText("只有这么多啦");
			progressBar.setVisibility(View.GONE);
		} else {
			tvHint.setText("上拉加载更多");
			progressBar.setVisibility(View.GONE);
		}
	}

	public void onLoadEnd() {
		setHaveMoreData(false);
	}

	/**
	 * show toggles llFooter and llItem together after marking the data as finished.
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

	/**
	 * The custom text overrides the end-of-data hint that setHaveMoreData has just set.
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
			// The footer row is counted by getCount, so for 8 items plus footer the check needs
			// position 8 visible.
			boolean readyToLoad = view.getLastVisiblePosition() == view.getCount() - 1
					&& mRefreshAndLoadMoreView != null
					&& !mRefreshAndLoadMoreView.isRefreshing() && !isLoading
					&& mOnLoadMoreListener != null && isHaveMoreData;

			boolean isLast = view.getLastVisiblePosition() == view.getCount() - 1;
			boolean canLoad = !isLoading && mOnLoadMoreListener != null
					&& isHaveMoreData;
			// isLoading stays true until onLoadComplete, blocking repeated loads from later stops.
			if (readyToLoad) {
				isLoading = true;
				mOnLoadMoreListener.onLoadMore();
			} else {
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
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	/**
	 * Changes only the footer's look; isLoading and isHaveMoreData are left as they are.
	 */
	public void setLoadMore(boolean loadMore) {
		if (loadMore) {
			tvHint.setText("正在加载");
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// An empty hint with the spinner hidden leaves the footer row showing no content.
			tvHint.setText("");
			progressBar.setVisibility(View.GONE);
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

	/**
	 * 重写该方法，达到使ListView适应ScrollView的效果
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold lets the list measure all its rows
		// and report their total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
