/*
 * Lays out every adapter item side by side and scrolls the row itself through scrollX, clamped to
 * the content width. Setting the adapter or firing its observer sets dataChanged. The next
 * onMeasure or onLayout then rebuilds all children in bindChildren, reusing the old child at the
 * same position when its view type matches. onLayout places children left to right, records
 * contentWidth and applies a pending setSelection. Touch handling either drags, possibly ending in
 * a Scroller fling driven by computeScroll, or turns a tap into an item click.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * List laid out from left to right that scrolls sideways (drag and fling): avatars of a live room,
 * the emoji panel's tab bar. Every item is laid out, as these lists are short; the adapter's views
 * are reused by position when its data changes. A tap on an item that takes no clicks itself goes to
 * the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by setAdapter and by the observer; cleared only in bindChildren.
     */
    private boolean dataChanged;
    /** adapter view type of each child, so a child is handed back only to an item of its type */
    private int[] viewTypes = new int[0];
    /**
     * Position waiting for the next layout; -1 means none.
     */
    private int pendingSelection = -1;
    /**
     * Right edge of the last child plus right padding, in content coordinates; it bounds the
     * scroll range.
     */
    private int contentWidth;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private float downX;
    private float lastX;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Children are not rebuilt here; the rebuild happens in the next onMeasure or
            // onLayout.
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Old children are dropped at once, so views from the previous adapter are never offered
        // for reuse to the new one.
        removeAllViewsInLayout();
        scroller.forceFinished(true);
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        requestLayout();
    }

    private void bindChildren() {
        dataChanged = false;
        int count = adapter == null ? 0 : adapter.getCount();
        View[] olds = new View[getChildCount()];
        for (int i = 0; i < olds.length; i++) {
            olds[i] = getChildAt(i);
        }
        int[] oldTypes = viewTypes;
        // Types are kept per position. For example, a type-1 child at position 2 is offered again
        // only if position 2 still has type 1.
        viewTypes = new int[count];
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            viewTypes[i] = adapter.getItemViewType(i);
            View old = i < olds.length && i < oldTypes.length && oldTypes[i] == viewTypes[i] ? olds[i] : null;
            View child = adapter.getView(i, old, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A child without params wraps its width and fills the height.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Passing true for preventRequestLayout avoids starting another layout pass from
            // inside measure or layout.
            addViewInLayout(child, -1, lp, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            bindChildren();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int vPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Only a positive width is imposed. wrap_content and match_parent children are
            // measured unbounded and take their natural width.
            int widthSpec = lp.width > 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec;
            if (lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else if (heightMode == MeasureSpec.EXACTLY && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Example: an exact height of 200 with 10 + 10 padding gives a match_parent child
                // exactly 180. The remaining cases cap the child at 180.
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vPadding), MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vPadding), MeasureSpec.AT_MOST);
            }
            child.measure(widthSpec, heightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Wraps the tallest child: AT_MOST 200, a tallest child of 120 and padding of 20 give
            // 140.
            height = Math.min(heightSize, maxChildHeight + vPadding);
        } else {
            height = maxChildHeight + vPadding;
        }
        // The width is what the parent offers, not the content width; scrolling covers the rest.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            bindChildren();
            // Children rebuilt here were never measured, so they are measured at the current size
            // before being placed.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int avail = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres each child vertically. With avail 100 and a 60px child, the child's top is
            // the top padding plus 20. A child taller than avail starts at the top padding.
            int childTop = getPaddingTop() + Math.max(0, (avail - h) / 2);
            child.layout(x, childTop, x + w, childTop + h);
            x += w;
        }
        contentWidth = x + getPaddingRight();
        if (pendingSelection >= 0 && pendingSelection < getChildCount()) {
            // The offset is clamped by scrollTo, so an item near the end may not reach the left
            // edge. A position beyond the current children stays pending.
            scrollTo(getChildAt(pendingSelection).getLeft() - getPaddingLeft(), 0);
            pendingSelection = -1;
        } else {
            // Re-clamps the current offset, since contentWidth may have shrunk.
            scrollTo(getScrollX(), 0);
        }
    }

    private int maxScroll() {
        // Example: contentWidth 900 in a 400px-wide view allows offsets from 0 to 500. Content
        // narrower than the view gives 0.
        return Math.max(0, contentWidth - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        // All scrolling passes through here, so the offset stays between 0 and maxScroll and never
        // moves vertically.
        super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
    }

    @Override
    public void computeScroll() {
        // Each fling step moves the row and asks for another frame until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch during a fling stops the fling and counts as a drag straight away, so it
                // never becomes a click.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child under the finger.
        return dragging;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            // Keeps a parent from taking the gesture once a sideways drag has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    // A finger moving left (lastX greater than x) increases scrollX, so the
                    // content follows the finger.
                    scrollTo(getScrollX() + (int) (lastX - ev.getX()), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int v = (int) velocityTracker.getXVelocity();
                    if (Math.abs(v) > minFling) {
                        // The velocity is negated because a rightward finger (positive velocity)
                        // must lower scrollX. The fling is bounded to 0..maxScroll.
                        scroller.fling(getScrollX(), 0, -v, 0, 0, maxScroll(), 0, 0);
                        postInvalidate();
                    }
                } else {
                    // Touch x is in view coordinates while children sit in content coordinates, so
                    // scrollX is added.
                    clickChildAt((int) ev.getX() + getScrollX(), (int) ev.getY());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                // performItemClick reports the adapter's item id to the OnItemClickListener;
                // without an adapter, the position is passed as the id.
                performItemClick(child, i, adapter == null ? i : adapter.getItemId(i));
                return;
            }
        }
    }
}
