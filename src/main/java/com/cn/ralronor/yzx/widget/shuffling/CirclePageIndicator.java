/*
 * Draws one dot per page of a bound ViewPager and moves a filled dot between them as the pager
 * scrolls. setViewPager registers this view as the pager's page-change and adapter-change
 * listener, and watchAdapter keeps a data-set observer on the current adapter, so count changes
 * reach notifyDataSetChanged, which re-measures when the count differs and clamps the current
 * page. onPageScrolled stores the page and fraction that onDraw turns into the filled dot's x, and
 * every pager callback is then forwarded to the optional listener. setCurrentItem throws until a
 * pager is bound.
 */
package com.cn.ralronor.yzx.widget.shuffling;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cn.ralronor.yzx.R;

/**
 * Row of dots, one per page of the bound ViewPager; the filled dot follows the pager while it
 * scrolls. A tap left or right of the middle goes to the previous or next page. Page changes are
 * passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius of 3.5dp in pixels; at density 2 it is 7px, which puts dot centres 21px apart in
     * onDraw.
     */
    private final float mRadius;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Fraction from 0 to 1 of the way from mCurrentPage to the next page, added to the page index
     * when placing the filled dot.
     */
    private float mPageOffset;
    /**
     * Starts at -1 so the first notifyDataSetChanged always sees a changed count (getCount is
     * never below 0) and requests a layout.
     */
    private int mCount = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // The observer is moved to the new adapter before the count is re-read, so later data
            // changes of that adapter redraw the dots.
            watchAdapter(newAdapter);
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3.5f * getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(ContextCompat.getColor(context, R.color.cpi_page));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(ContextCompat.getColor(context, R.color.cpi_fill));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns here, so the listeners are never added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            mViewPager.removeOnAdapterChangeListener(mAdapterChangeListener);
        }
        mViewPager = view;
        // A null pager only drops the adapter observer; no re-measure is requested, and onDraw
        // shows nothing because getCount is then 0.
        if (view == null) {
            watchAdapter(null);
            return;
        }
        view.addOnPageChangeListener(this);
        view.addOnAdapterChangeListener(mAdapterChangeListener);
        watchAdapter(view.getAdapter());
        // The pager's current item is taken before notifyDataSetChanged so that the clamp there
        // applies to it.
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // mCurrentPage is set at once so the filled dot jumps to the new page without waiting for
        // scroll callbacks.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Example: the adapter shrinks from 5 to 3 pages while page 4 is shown, so the width is
        // re-measured and the page is clamped to 2; an empty adapter clamps it to 0.
        int count = getCount();
        if (count != mCount) {
            mCount = count;
            requestLayout();
        }
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(count - 1, 0);
        }
        invalidate();
    }

    private void watchAdapter(PagerAdapter adapter) {
        if (mAdapter == adapter) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge and positionOffset how far the next page has come
        // in; position 1 with offset 0.5 draws the filled dot halfway between dots 1 and 2.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection that the pager agrees with moves the dot here; during a swipe
        // onPageScrolled drives it, so the dot does not jump ahead of the finger.
        if (mViewPager != null && mViewPager.getCurrentItem() == position && mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // On idle the dot snaps to the pager's item and the leftover fraction is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Centres are three radii apart, leaving a one-radius gap. Example: 4 pages, radius 7,
        // width 200, no padding: step 21, total 63, left 68.5, dots at 68.5, 89.5, 110.5 and
        // 131.5.
        float step = mRadius * 3;
        float total = step * (count - 1);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        float fillX = left + (mCurrentPage + mPageOffset) * step;
        // The filled dot is drawn last, over the page dots.
        canvas.drawCircle(fillX, cy, mRadius, mPaintFill);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mViewPager == null || getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking ACTION_DOWN is what makes the later ACTION_UP reach this view.
                return true;
            case MotionEvent.ACTION_UP:
                // The middle third is a dead zone. Example: width 300 gives half 150 and sixth 50,
                // so a tap below x 100 turns back, above 200 forward, and anything else, or a turn
                // past the first or last page, becomes a click.
                float half = getWidth() / 2f;
                float sixth = getWidth() / 6f;
                int current = mViewPager.getCurrentItem();
                if (current > 0 && ev.getX() < half - sixth) {
                    mViewPager.setCurrentItem(current - 1);
                } else if (current < getCount() - 1 && ev.getX() > half + sixth) {
                    mViewPager.setCurrentItem(current + 1);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // count dots of 2r plus count-1 gaps of r make (3·count-1)·r; 4 dots of radius 7 need
        // 77px, plus 1 against truncation, plus padding. resolveSize then applies the parent's
        // spec.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + Math.max(count * 3 - 1, 0) * mRadius + 1);
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }
}
