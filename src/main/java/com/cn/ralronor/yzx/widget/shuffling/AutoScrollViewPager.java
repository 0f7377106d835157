/*
 * One message type, SCROLL_WHAT, on a main-looper handler drives the loop: each handled message
 * moves one page and sends the next. sendScrollMessage clears any pending message first, so at
 * most one is queued. Touches, setInterval and attach/detach reset or drop it. canScroll gates
 * only the pager's own touch handling, so a touch still pauses the loop when swiping is off.
 */
package com.cn.ralronor.yzx.widget.shuffling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for carousels. After startAutoScroll() it moves one page every interval (after the
 * last page it starts over); a touch pauses it until the finger is lifted. setCanScroll(false)
 * stops paging by swipe, pages then change only through setCurrentItem.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 3000;
    private static final int SCROLL_WHAT = 0;

    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll = false;
    private boolean isStoppedByTouch = false;
    private boolean canScroll = true;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message still queued after stopAutoScroll is ignored here, which ends the chain.
            if (msg.what == SCROLL_WHAT && isAutoScroll) {
                scrollOnce();
                sendScrollMessage(interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 开始自动滚动，一个间隔后翻第一页 */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    /** 停止自动滚动 */
    public void stopAutoScroll() {
        isAutoScroll = false;
        isStoppedByTouch = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    /** 设置切换时间（毫秒），正在滚动时从现在重新计时 */
    public void setInterval(long interval) {
        this.interval = interval;
        if (isAutoScroll) {
            sendScrollMessage(interval);
        }
    }

    /** 是否可以手动滑动翻页 */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    private void sendScrollMessage(long delayTimeInMills) {
        // Clearing first keeps a single pending message, so each call restarts the wait instead of
        // adding a move.
        handler.removeMessages(SCROLL_WHAT);
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With 0 or 1 page nothing moves, but handleMessage still sends the next message.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 4 pages and the current page 3, next is 4, so the pager jumps to page 0 without
        // animation.
        if (next >= count) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A touch pauses only a running loop. isStoppedByTouch marks that pause, so the up or
        // cancel resumes only a loop it paused, one full interval later.
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            isStoppedByTouch = true;
            handler.removeMessages(SCROLL_WHAT);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStoppedByTouch) {
            isStoppedByTouch = false;
            if (isAutoScroll) {
                sendScrollMessage(interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canScroll false the pager neither intercepts nor handles touches, so swipes do
        // nothing, while dispatchTouchEvent still pauses and resumes the loop.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending message but left isAutoScroll set, so a running loop
        // restarts its wait on reattach.
        if (isAutoScroll) {
            sendScrollMessage(interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(SCROLL_WHAT);
        super.onDetachedFromWindow();
    }
}
