/*
 * A SwipeRefreshLayout that tints its spinner with the primary color and ignores touches while the
 * linked LoadMoreListView is loading. It also stops intercepting a gesture once a move goes mostly
 * sideways beyond the touch slop, so a horizontally scrolling child keeps it. The ACTION_DOWN
 * position and the sideways-drag flag are shared across one gesture's events.
 */
package com.cn.ralronor.yzx.widget.refresh;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cn.ralronor.yzx.R;

public class RefreshAndLoadMoreView extends SwipeRefreshLayout {
	private float startY;
	private float startX;
	private final int mTouchSlop;
	private LoadMoreListView mLoadMoreListView;
	public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		// All four spinner colors are the same primary color, so the spinner does not cycle
		// through colors.
		setColorSchemeColors(resources.getColor(R.color.primary), resources.getColor(R.color.primary),
			resources.getColor(R.color.primary), resources.getColor(R.color.primary));
		// This is the distance in pixels a finger must travel before a move counts as a drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * This is optional; while it is null, touches are never blocked for loading.
	 */
	public void setLoadMoreListView(LoadMoreListView loadMoreListView) {
		this.mLoadMoreListView = loadMoreListView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the event unconsumed, so a pull-to-refresh cannot start while
		// more items are loading.
		if (mLoadMoreListView != null && mLoadMoreListView.isLoading()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}


	/**
	 * This stays set from the first sideways move until the gesture ends or a new one begins.
	 */
	private boolean mIsVpDragger;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				startX = ev.getX();
				mIsVpDragger = false;
				break;

			case MotionEvent.ACTION_MOVE:
				// Once the gesture is judged sideways, the rest of its moves go straight to the
				// child.
				if (mIsVpDragger) {
					return false;
				}

				final float y = ev.getY();
				final float x = ev.getX();

				final float yDiff = Math.abs(y - startY);
				final float xDiff = Math.abs(x - startX);

				// A mostly horizontal drag is left to the child (e.g. a ViewPager)
				if (xDiff > mTouchSlop && xDiff > yDiff) {
					// For example, with a slop of 8, a move of 20 across and 5 down sets the flag.
					mIsVpDragger = true;
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsVpDragger = false;
				break;
		}

		// Vertical moves and small sideways moves fall through, so the parent can still start a
		// refresh.
		return super.onInterceptTouchEvent(ev);
	}



}
