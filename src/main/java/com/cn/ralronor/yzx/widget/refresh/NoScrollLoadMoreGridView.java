/*
 * A grid is meant to sit inside a scrolling parent: onMeasure lets it take its full height, and it
 * asks its listener for more data when scrolling stops at its last position. The constructor
 * inflates the footer views without adding them to the grid, and setHaveMoreData and onLoadEnd
 * change those views. isLoading is raised before onLoadMore and lowered by onLoadComplete. No load
 * starts while isHaveMoreData is false.
 */
package com.cn.ralronor.yzx.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.ralronor.yzx.R;

/**
 * 
 * 监听GridView滑动到底部的自定义控件
 * */
public class NoScrollLoadMoreGridView extends GridView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener mOnLoadMoreListener;
	private RefreshAndLoadMoreView mRefreshAndLoadMoreView;
	private boolean isHaveMoreData = true;
	private boolean isLoading = false;
	private View footerView;
	private ProgressBar progressBar;
	private TextView tvHint;
	private LinearLayout llFooter, llItem;

	public NoScrollLoadMoreGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerView = LayoutInflater.from(context).inflate(
				R.layout.pull_to_load_footer, null);
		progressBar = (ProgressBar) footerView
				.findViewById(R.id.footer_progressbar);
		tvHint = (TextView) footerView
				.findViewById(R.id.footer_hint_textview);
		llFooter = (LinearLayout) footerView.findViewById(R.id.llFooter);
		llItem = (LinearLayout) footerView.findViewById(R.id.llItem);
		// llItem starts hidden and reappears only through onLoadEnd(true).
		llItem.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	public void setRefreshAndLoadMoreView(
			RefreshAndLoadMoreView mRefreshAndLoadMoreView) {
		this.mRefreshAndLoadMoreView = mRefreshAndLoadMoreView;
	}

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

	public void onLoadHave() {
		setHaveMoreData(true);
	}

	/**
	 * show toggles llFooter and llItem together; either way the data is marked as finished.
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

		// The footer is not part of the grid, so getCount counts items only; with an empty adapter
		// getLastVisiblePosition is -1 and getCount() - 1 is -1 too, so the bottom test holds.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mRefreshAndLoadMoreView != null
				&& !mRefreshAndLoadMoreView.isRefreshing() && !isLoading
				&& mOnLoadMoreListener != null && isHaveMoreData) {
			// Setting isLoading here makes both checks below fail, so one stop calls onLoadMore at
			// most once.
			isLoading = true;
			mOnLoadMoreListener.onLoadMore();
		}
		if (scrollState == SCROLL_STATE_IDLE) {
			boolean readyToLoad = view.getLastVisiblePosition() == view.getCount() - 1
					&& mRefreshAndLoadMoreView != null
					&& !mRefreshAndLoadMoreView.isRefreshing() && !isLoading
					&& mOnLoadMoreListener != null && isHaveMoreData;

			boolean isLast = view.getLastVisiblePosition() == view.getCount() - 1;
			boolean canLoad = !isLoading && mOnLoadMoreListener != null
					&& isHaveMoreData;
			if (readyToLoad) {
				isLoading = true;
				mOnLoadMoreListener.onLoadMore();
			} else {
				// The fallback loads only when the last position shows, no refresh view is linked,
				// and canLoad holds.
				if (isLast) {
					if (canLoad && mRefreshAndLoadMoreView == null) {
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

	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.mOnLoadMoreListener = mOnLoadMoreListener;
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * 重写该方法，达到使GridView适应ScrollView的效果
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit the other 30;
		// Integer.MAX_VALUE >> 2 does, and AT_MOST with it lets the grid measure as tall as all
		// its rows need instead of a scrolling window.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
