/*
 * Slides its second child over its first: contentTop is the content's top edge, 0 when the panel
 * is covered and topViewHeight when it is fully shown, with up to refreshOffset more allowed below
 * that. A vertical drag is claimed in onInterceptTouchEvent through startDragIfNeeded;
 * onTouchEvent then moves the content by each move's delta, and on release, release picks a
 * resting place that settleTo animates. moveContentTo offsets the view, stores contentTop and
 * reports the sliding ratio and any state change, while onLayout reapplies contentTop after every
 * layout pass.
 */
package com.cn.ralronor.yzx.widget.title;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout of two children: a top panel (child 0) and a content view (child 1) laid over it. The
 * content starts below the panel (EXPANDED); dragging it up slides it over the panel until the
 * panel is covered (COLLAPSED), dragging it down opens the panel again. A downward drag is taken
 * from the content only while setTouchMode(true) (the list inside is at its top). Pulling the
 * content well below the open panel and letting go reports onRefresh.
 */
public class DragTopLayout extends FrameLayout {

    /**
     * As set by moveContentTo: COLLAPSED at contentTop 0, EXPANDED at or beyond topViewHeight,
     * SLIDING in between.
     */
    public enum PanelState {
        COLLAPSED, EXPANDED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        /**
         * ratio is contentTop / topViewHeight, capped at 1, so the refresh overpull still reports
         * 1.
         */
        void onSliding(float ratio);

        void onRefresh();
    }

    private View topView;
    private View dragContentView;
    private int topViewHeight;
    /**
     * Kept between 0 and topViewHeight + refreshOffset by every clamp below.
     */
    private int contentTop;
    /**
     * Until the first layout there is no height to move to, so closeTopView only records COLLAPSED
     * and onLayout places the content later.
     */
    private boolean laidOut = false;
    private PanelState panelState = PanelState.EXPANDED;
    private PanelListener panelListener;
    private boolean shouldIntercept = true;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int refreshOffset;
    private boolean isDragging;
    private float downX;
    private float downY;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        // A release needs four times the system minimum fling speed to count as a fling in
        // release.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        // The overpull allowed below the open panel, 64dp; at density 3 that is 192px.
        refreshOffset = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist before the first layout; only child 1 is ever moved.
        if (getChildCount() < 2) {
            throw new IllegalStateException("DragTopLayout needs two children: the top view and the drag content view");
        }
        topView = getChildAt(0);
        dragContentView = getChildAt(1);
    }

    public void listener(PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    /**
     * @param shouldIntercept true when the content's list is at its top, so a downward drag
     *                        opens the panel instead of scrolling the list
     */
    public void setTouchMode(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }

    /** 收起顶部布局 */
    public void closeTopView(boolean anim) {
        if (!laidOut) {
            if (panelState != PanelState.COLLAPSED) {
                panelState = PanelState.COLLAPSED;
                if (panelListener != null) {
                    panelListener.onPanelStateChanged(panelState);
                }
            }
            return;
        }
        // The non-animated path cancels a running animation first, else its next frame would
        // overwrite the jump.
        if (anim) {
            settleTo(0);
        } else {
            cancelAnimator();
            moveContentTo(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout's layout puts the content back at its own top, so the offset has to be
        // reapplied on every pass.
        super.onLayout(changed, left, top, right, bottom);
        if (topView == null || dragContentView == null) {
            return;
        }
        topViewHeight = topView.getMeasuredHeight();
        // While a drag or animation runs, contentTop is kept so a layout mid-gesture does not snap
        // the content; at rest the state decides, which also follows a change in the panel's
        // height. SLIDING keeps contentTop as it is.
        boolean moving = isDragging || (animator != null && animator.isRunning());
        if (!moving) {
            if (panelState == PanelState.EXPANDED) {
                contentTop = topViewHeight;
            } else if (panelState == PanelState.COLLAPSED) {
                contentTop = 0;
            }
        }
        contentTop = Math.max(0, Math.min(contentTop, topViewHeight + refreshOffset));
        dragContentView.offsetTopAndBottom(contentTop - dragContentView.getTop());
        laidOut = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a drag starts routes the rest of the gesture to onTouchEvent instead
        // of the children.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    startDragIfNeeded(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return isDragging;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        // A drag needs more than the touch slop, more vertical than horizontal movement, and a
        // measured panel.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx) || topViewHeight == 0) {
            return;
        }
        // Downward drags are taken only while setTouchMode(true) and there is room left; upward
        // ones while any of the panel shows. At contentTop 0 with the list not at its top, a
        // downward drag stays with the list.
        boolean open = dy > 0 && shouldIntercept && contentTop < topViewHeight + refreshOffset;
        boolean close = dy < 0 && contentTop > 0;
        if (open || close) {
            cancelAnimator();
            isDragging = true;
            // Measuring from the point where the drag starts keeps the slop distance from being
            // applied as a jump.
            lastY = ev.getY();
            if (getParent() != null) {
                // Stops a scrolling parent from taking the gesture away mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The tracker lives for one gesture: obtained on its first event here and recycled on
        // ACTION_UP or ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                // Claiming ACTION_DOWN keeps later events of a gesture no child took coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    startDragIfNeeded(ev);
                    return true;
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                int target = contentTop + (int) dy;
                // Past the open panel the pull is halved. Example: topViewHeight 300, contentTop
                // 300, dy 20 gives a target of 320, so it becomes 310.
                if (target > topViewHeight) {
                    // 超出顶部高度时阻尼下拉（刷新）
                    target = contentTop + (int) (dy / 2);
                }
                moveContentTo(Math.max(0, Math.min(target, topViewHeight + refreshOffset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // Velocity in pixels per second; a downward release is positive.
                    velocityTracker.computeCurrentVelocity(1000);
                    release(velocityTracker.getYVelocity());
                }
                isDragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
        }
        return true;
    }

    private void release(float yVelocity) {
        // The refresh threshold wins over velocity. Example: topViewHeight 300 and refreshOffset
        // 192 report onRefresh above 396, then settle at 300; otherwise a fast release goes its
        // way, and a slow one goes to the nearer end, so 160 opens and 140 closes.
        if (contentTop > topViewHeight + refreshOffset / 2) {
            if (panelListener != null) {
                panelListener.onRefresh();
            }
            settleTo(topViewHeight);
        } else if (yVelocity > minFlingVelocity) {
            settleTo(topViewHeight);
        } else if (yVelocity < -minFlingVelocity) {
            settleTo(0);
        } else {
            settleTo(contentTop > topViewHeight / 2 ? topViewHeight : 0);
        }
    }

    private void settleTo(int target) {
        // Any running animation is stopped first so two animators never drive the content at once.
        cancelAnimator();
        // With nothing to animate, moveContentTo still runs so the state and ratio get reported.
        if (target == contentTop) {
            moveContentTo(target);
            return;
        }
        animator = ValueAnimator.ofInt(contentTop, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveContentTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field tells onLayout that the content is at rest again.
                animator = null;
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            // The field is cleared before cancel(), whose end callback clears it as well.
            ValueAnimator a = animator;
            animator = null;
            a.cancel();
        }
    }

    private void moveContentTo(int top) {
        if (dragContentView != null) {
            dragContentView.offsetTopAndBottom(top - dragContentView.getTop());
        }
        contentTop = top;
        // The topViewHeight check keeps the ratio from dividing by zero before the panel is
        // measured.
        if (panelListener != null && topViewHeight > 0) {
            panelListener.onSliding(Math.min(1f, top / (float) topViewHeight));
        }
        PanelState state;
        if (top <= 0) {
            state = PanelState.COLLAPSED;
        } else if (top >= topViewHeight) {
            state = PanelState.EXPANDED;
        } else {
            state = PanelState.SLIDING;
        }
        // The listener hears about a state only when it changes, not on every move.
        if (state != panelState) {
            panelState = state;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(state);
            }
        }
    }
}
