/*
 * refreshData builds a BaseLoopAdapter and one dot per item, and dropping the old adapter drops
 * its listener too. The auto-loop is a single runnable on a main-looper handler that reposts
 * itself through scheduleNext. Touches, setInterval and window attach/detach reschedule or drop
 * that runnable. In the constructor the pager's private scroller is swapped by reflection for a
 * FixedDurationScroller. Its fixed flag is true only around the runnable's page move, so
 * setScrollDuration changes the automatic moves and not swipes.
 */
package com.cn.ralronor.yzx.widget.loopview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cn.ralronor.yzx.widget.loopview.internal.BaseLoopAdapter;
import com.cn.ralronor.yzx.widget.loopview.internal.LoopData;

import java.lang.reflect.Field;

/**
 * Auto-scrolling banner: a ViewPager of LoopData's pictures with a row of dots at the bottom that
 * follows the pages. startAutoLoop() moves on one page every setInterval() ms, each move taking
 * setScrollDuration() ms; the loop pauses while a finger is down and while the view is off screen.
 */
public class AdLoopView extends RelativeLayout {

    private final ViewPager viewPager;
    private final LinearLayout dotsLayout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseLoopAdapter adapter;
    /**
     * Kept here so each adapter made by a later refreshData gets the same listener.
     */
    private BaseLoopAdapter.OnItemClickListener1 onItemClickListener;
    private long interval = 3000;
    private boolean autoLoop;
    private boolean touching;
    private FixedDurationScroller scroller;

    /**
     * When the loop is paused, off or has one item, the move is skipped but the runnable still
     * reschedules. The chain therefore lives as long as autoLoop is true, and scheduleNext ends it
     * otherwise.
     */
    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoLoop && !touching && adapter != null && adapter.getRealCount() > 1) {
                // A smooth setCurrentItem starts its scroll inside this call, so clearing the flag
                // right after it keeps later swipes at the pager's own settle duration.
                if (scroller != null) {
                    scroller.fixed = true;
                }
                // The adapter reports Integer.MAX_VALUE pages and the pager starts near the
                // middle, so +1 does not run out.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                if (scroller != null) {
                    scroller.fixed = false;
                }
            }
            scheduleNext();
        }
    };

    public AdLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotsLayout = new LinearLayout(context);
        dotsLayout.setOrientation(LinearLayout.HORIZONTAL);
        dotsLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(dotsLayout, lp);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        // Both private fields are looked up by name. If either is missing or inaccessible, the
        // exception leaves scroller null and setScrollDuration has no effect.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new FixedDurationScroller(context, (Interpolator) interpolator.get(null));
            field.set(viewPager, scroller);
        } catch (Exception e) {
            // the pager keeps its own scroll speed
            scroller = null;
        }
    }

    /**
     * Shows the items of loopData, starting at the first one.
     */
    public void refreshData(LoopData loopData) {
        adapter = new BaseLoopAdapter(getContext(), loopData);
        adapter.setOnItemClickListener(onItemClickListener);
        viewPager.setAdapter(adapter);
        int real = adapter.getRealCount();
        if (real > 1) {
            // middle of the endless range, on a page of the first item
            int start = Integer.MAX_VALUE / 2;
            viewPager.setCurrentItem(start - start % real, false);
        }
        // With 0 or 1 item no dots are added. updateDots then loops zero times, so its position %
        // count is never evaluated with count 0.
        dotsLayout.removeAllViews();
        if (real > 1) {
            for (int i = 0; i < real; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(dp(7), dp(7));
                dlp.leftMargin = dlp.rightMargin = dp(3);
                dotsLayout.addView(dot, dlp);
            }
        }
        updateDots(viewPager.getCurrentItem());
    }

    public void startAutoLoop() {
        autoLoop = true;
        // The first move comes one interval after this call, and calling it again restarts that
        // wait.
        scheduleNext();
    }

    public void stopAutoLoop() {
        autoLoop = false;
        handler.removeCallbacks(loopRunnable);
    }

    /**
     * Time between two pages, in ms.
     */
    public void setInterval(long interval) {
        this.interval = interval;
        // A running loop restarts its wait with the new interval from now.
        if (autoLoop) {
            scheduleNext();
        }
    }

    /**
     * Time one page move takes, in ms.
     */
    public void setScrollDuration(long duration) {
        if (scroller != null) {
            // Truncated to int. It applies only while fixed is set, that is, to the automatic
            // moves.
            scroller.duration = (int) duration;
        }
    }

    /**
     * Tap on a banner picture.
     */
    public void setOnClickListener(BaseLoopAdapter.OnItemClickListener1 onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Removing before posting keeps at most one pending run, so repeated calls restart the timer
     * instead of stacking moves.
     */
    private void scheduleNext() {
        handler.removeCallbacks(loopRunnable);
        if (autoLoop) {
            handler.postDelayed(loopRunnable, interval);
        }
    }

    private void updateDots(int position) {
        int count = dotsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            // The pager position maps to a dot by modulo: position 1073741821 with 4 dots lights
            // dot 1. The current dot is opaque white and the others are half-transparent white.
            d.setColor(i == position % count ? 0xFFFFFFFF : 0x80FFFFFF);
            dotsLayout.getChildAt(i).setBackground(d);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                scheduleNext();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posts only when autoLoop is true, which resumes a loop that was stopped by the last
        // detach.
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending run is dropped; autoLoop stays true so reattaching resumes the loop.
        handler.removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The pager's scroller; the automatic page moves take the set duration, a swipe settles as
     * usual.
     */
    private static class FixedDurationScroller extends Scroller {

        /**
         * Used until setScrollDuration changes it.
         */
        int duration = 600;
        boolean fixed;

        FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int d) {
            // The pager's own duration d is replaced only while fixed is set.
            super.startScroll(startX, startY, dx, dy, fixed ? duration : d);
        }
    }
}
