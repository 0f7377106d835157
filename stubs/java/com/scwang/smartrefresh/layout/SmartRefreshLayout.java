// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.SmartRefreshLayout, a pull-to-refresh /
// pull-to-load container (own code written from the app's callers, not from the library).
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (the first child that is not its header or footer). Pulling the content
 * down past the header height, when it is at its top, starts a refresh; pulling it up past the
 * footer height, when it is at its end, starts a load-more. With auto load-more on, reaching the
 * end of a scrollable content by scrolling starts a load-more too. Each runs its listener once and
 * stays open until finishRefresh / finishLoadmore.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    /** Header for every layout created afterwards. */
    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    /** Footer for every layout created afterwards. */
    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = 2;
    private static final float DRAG_RATE = 0.5f;

    private final View header;
    private final View footer;
    private final RefreshHeader refreshHeader;
    private final RefreshFooter refreshFooter;
    private int headerHeight;
    private int footerHeight;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableAutoLoadmore = true;
    private boolean enableOverScrollBounce = true;
    private boolean enableHeaderTranslationContent = true;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;

    private int state = IDLE;
    private float offset;
    private int dragMode = DRAG_NONE;
    private float downY;
    private final int touchSlop;
    private ValueAnimator animator;
    private boolean autoLoadArmed = true;

    private final ViewTreeObserver.OnScrollChangedListener scrollChanged =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    checkAutoLoadmore();
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(100);
        footerHeight = dp(60);
        setChildrenDrawingOrderEnabled(true);

        // In this stub, a missing creator, a null result or a header that is not a View all fall
        // back to MaterialHeader, and the footer likewise falls back to ClassicsFooter; the
        // library takes any header or footer through its getView() and defaults to
        // BezierRadarHeader and BallPulseFooter.
        RefreshHeader h = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(context, this) : null;
        if (!(h instanceof View)) {
            h = new MaterialHeader(context);
        }
        RefreshFooter f = sFooterCreater != null ? sFooterCreater.createRefreshFooter(context, this) : null;
        if (!(f instanceof View)) {
            f = new ClassicsFooter(context);
        }
        refreshHeader = h;
        refreshFooter = f;
        header = (View) h;
        footer = (View) f;
        addView(header, new MarginLayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        addView(footer, new MarginLayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    // ---------------------------------------------------------------- settings

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /** Height in dp that a pull must reach to refresh; the header is this tall. */
    public void setHeaderHeight(float heightDp) {
        headerHeight = dp(heightDp);
        header.getLayoutParams().height = headerHeight;
        requestLayout();
    }

    /** Height in dp that a pull must reach to load more; the footer is at least this tall. */
    public void setFooterHeight(float heightDp) {
        footerHeight = dp(heightDp);
        footer.getLayoutParams().height = footerHeight;
        requestLayout();
    }

    /** Kept for callers; this layout never bounces past the content's ends on a fling. */
    public void setEnableOverScrollBounce(boolean enable) {
        // The flag is only stored here; in the library, where it is on by default, a fling that
        // reaches an end of the content overshoots and springs back.
        enableOverScrollBounce = enable;
    }

    /** When on, reaching the content's end by scrolling starts a load-more. */
    public void setEnableAutoLoadmore(boolean enable) {
        enableAutoLoadmore = enable;
        autoLoadArmed = true;
    }

    /** When off, the header slides over a content that stays still. */
    public void setEnableHeaderTranslationContent(boolean enable) {
        enableHeaderTranslationContent = enable;
        applyOffset(offset);
    }

    /** When off, neither a pull-up nor reaching the end loads more. */
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        autoLoadArmed = true;
    }

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public void finishRefresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishRefresh();
                }
            });
            return;
        }
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
    }

    @Override
    public void finishLoadmore() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    finishLoadmore();
                }
            });
            return;
        }
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
    }

    // ---------------------------------------------------------------- refresh / load

    private void startRefresh() {
        state = REFRESHING;
        animateTo(headerHeight);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = LOADING;
        animateTo(-footerHeight);
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private void checkAutoLoadmore() {
        if (!enableAutoLoadmore || !enableLoadmore || state != IDLE || dragMode != DRAG_NONE
                || loadmoreListener == null || getVisibility() != VISIBLE) {
            return;
        }
        View target = scrollTarget();
        if (target == null) {
            return;
        }
        boolean atEnd = !target.canScrollVertically(1) && target.canScrollVertically(-1);
        if (!atEnd) {
            autoLoadArmed = true;
        } else if (autoLoadArmed) {
            autoLoadArmed = false;
            startLoadmore();
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (offset == target) {
            applyOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves header, footer and content for a pull of the given distance (down positive). */
    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (value >= 0) {
            header.setTranslationY(value);
            footer.setTranslationY(0);
            if (content != null) {
                content.setTranslationY(enableHeaderTranslationContent ? value : 0);
            }
        } else {
            header.setTranslationY(0);
            if (isMatchLayoutFooter()) {
                layoutFooter((int) -value);
                footer.setTranslationY(value);
            } else {
                footer.setTranslationY(value);
            }
            if (content != null) {
                content.setTranslationY(value);
            }
        }
        refreshHeader.onMoving(headerHeight > 0 ? Math.max(0, value) / headerHeight : 0, state == REFRESHING);
        refreshFooter.onMoving(footerHeight > 0 ? Math.max(0, -value) / footerHeight : 0, state == LOADING);
    }

    // ---------------------------------------------------------------- touch

    private boolean canStartDrag(float dy) {
        if (state != IDLE) {
            return false;
        }
        View target = scrollTarget();
        if (dy > touchSlop && enableRefresh && (target == null || !target.canScrollVertically(-1))) {
            dragMode = DRAG_DOWN;
            return true;
        }
        if (dy < -touchSlop && enableLoadmore && (target == null || !target.canScrollVertically(1))) {
            dragMode = DRAG_UP;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE && canStartDrag(ev.getY() - downY)) {
                    downY = ev.getY();
                    return true;
                }
                return dragMode != DRAG_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragMode = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    if (canStartDrag(ev.getY() - downY)) {
                        downY = ev.getY();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                }
                float pulled = (ev.getY() - downY) * DRAG_RATE;
                applyOffset(dragMode == DRAG_DOWN ? Math.max(0, pulled) : Math.min(0, pulled));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int mode = dragMode;
                dragMode = DRAG_NONE;
                if (mode == DRAG_DOWN && offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh();
                } else if (mode == DRAG_UP && -offset >= footerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadmore();
                } else if (state == IDLE) {
                    animateTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- children

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** The view whose scroll position decides whether a pull is a refresh / load gesture. */
    private View scrollTarget() {
        View content = content();
        if (content == null) {
            return null;
        }
        View found = findScrollable(content);
        return found != null ? found : content;
    }

    private static View findScrollable(View v) {
        if (v.getVisibility() != VISIBLE) {
            return null;
        }
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView
                || v instanceof WebView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean isMatchLayoutFooter() {
        return footer instanceof ClassicsFooter
                && ((ClassicsFooter) footer).getSpinnerStyle() == SpinnerStyle.MatchLayout;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Content first, then footer and header, so the header covers a content that stays still.
        int headerIndex = indexOfChild(header);
        int footerIndex = indexOfChild(footer);
        if (i == childCount - 1) {
            return headerIndex;
        }
        if (i == childCount - 2) {
            return footerIndex;
        }
        int n = -1;
        for (int k = 0; k < childCount; k++) {
            if (k != headerIndex && k != footerIndex && ++n == i) {
                return k;
            }
        }
        return i;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChanged);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = 0;
        int maxH = 0;
        int innerW = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
            } else if (child == footer) {
                int h = isMatchLayoutFooter() ? Math.max(footerHeight, (int) -offset) : footerHeight;
                child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                maxW = Math.max(maxW, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxH = Math.max(maxH, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
        }
        maxW += getPaddingLeft() + getPaddingRight();
        maxH += getPaddingTop() + getPaddingBottom();
        maxW = Math.max(maxW, getSuggestedMinimumWidth());
        maxH = Math.max(maxH, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxW, widthMeasureSpec), resolveSize(maxH, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header) {
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else if (child == footer) {
                int fTop = getHeight() - getPaddingBottom();
                child.layout(left, fTop, left + child.getMeasuredWidth(), fTop + child.getMeasuredHeight());
            } else if (child.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cl = left + lp.leftMargin;
                int ct = top + lp.topMargin;
                child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            }
        }
    }

    /** Stretches a MatchLayout footer to the pulled distance without a full layout pass. */
    private void layoutFooter(int pulled) {
        int h = Math.max(footerHeight, pulled);
        if (footer.getHeight() == h || getWidth() == 0) {
            return;
        }
        int left = getPaddingLeft();
        int innerW = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        footer.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        int fTop = getHeight() - getPaddingBottom();
        footer.layout(left, fTop, left + innerW, fTop + h);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
