// Stand-in for com.othershe.calendarview.weiget.CalendarView (CalendarView library): a month calendar paged with
// the support ViewPager, one drawn month grid per page (own code written from the app's callers).
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;

import java.util.Calendar;

/**
 * Months from the start to the end date ("year.month"), one per page, weeks from Sunday. Set the
 * range, the first month shown and the chosen day, then call init(). Tapping a day chooses it and
 * tells the single-choose listener; a day of the month before or after also turns to that month.
 */
public class CalendarView extends ViewPager {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int startYear = 1900, startMonth = 1;
    private int endYear = 2049, endMonth = 12;
    private int initYear, initMonth;
    private int[] chosen;
    private OnSingleChooseListener singleChooseListener;
    private OnPagerChangeListener pagerChangeListener;
    private final SparseArray<MonthView> pages = new SparseArray<MonthView>();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar c = Calendar.getInstance();
        initYear = c.get(Calendar.YEAR);
        initMonth = c.get(Calendar.MONTH) + 1;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerChangeListener != null) {
                    int[] ym = monthAt(position);
                    int day = chosen != null && chosen[0] == ym[0] && chosen[1] == ym[1] ? chosen[2] : 1;
                    pagerChangeListener.onPagerChanged(new int[]{ym[0], ym[1], day});
                }
            }
        });
    }

    /** Range of months, each "year.month", e.g. "1901.1" and "2049.12". */
    public CalendarView setStartEndDate(String start, String end) {
        int[] s = parse(start);
        int[] e = parse(end);
        if (s != null) {
            startYear = s[0];
            startMonth = s[1];
        }
        if (e != null) {
            endYear = e[0];
            endMonth = e[1];
        }
        return this;
    }

    /** The month shown first, "year.month". */
    public CalendarView setInitDate(String date) {
        int[] d = parse(date);
        if (d != null) {
            initYear = d[0];
            initMonth = d[1];
        }
        return this;
    }

    /** The day shown as chosen, "year.month.day". */
    public CalendarView setSingleDate(String date) {
        int[] d = parse(date);
        if (d != null && d.length >= 3) {
            chosen = new int[]{d[0], d[1], d[2]};
        }
        return this;
    }

    /** Builds the pages from the settings above. */
    public void init() {
        setAdapter(new MonthAdapter());
        int index = indexOf(initYear, initMonth);
        setCurrentItem(Math.max(0, Math.min(index, monthCount() - 1)), false);
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    /**
     * Turns to the month of the given day and shows that day as chosen.
     *
     * @return false, changing nothing, when the day lies outside the range or does not exist
     */
    public boolean toSpecifyDate(int year, int month, int day) {
        int index = indexOf(year, month);
        if (index < 0 || index >= monthCount() || month < 1 || month > 12 || day < 1
                || day > daysIn(year, month)) {
            return false;
        }
        chosen = new int[]{year, month, day};
        if (getAdapter() == null) {
            init();
        }
        setCurrentItem(index, false);
        refreshPages();
        return true;
    }

    // ---------------------------------------------------------------- months

    private static int[] parse(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.trim().split("\\.");
        int[] out = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                out[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return out.length >= 2 ? out : null;
    }

    private int monthCount() {
        return Math.max(0, indexOf(endYear, endMonth) + 1);
    }

    private int indexOf(int year, int month) {
        return (year - startYear) * 12 + (month - startMonth);
    }

    private int[] monthAt(int index) {
        int m = startMonth - 1 + index;
        return new int[]{startYear + m / 12, m % 12 + 1};
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void refreshPages() {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).invalidate();
        }
    }

    private void onDayTapped(MonthView page, DateBean bean) {
        int[] d = bean.getSolar();
        int index = indexOf(d[0], d[1]);
        if (index < 0 || index >= monthCount()) {
            return;
        }
        chosen = d;
        if (bean.getType() != DateBean.TYPE_THIS_MONTH) {
            setCurrentItem(index, true);
        }
        refreshPages();
        if (singleChooseListener != null) {
            singleChooseListener.onSingleChoose(page, bean);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int h = (int) ((32 + 6 * 44) * getResources().getDisplayMetrics().density);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return monthCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int[] ym = monthAt(position);
            MonthView page = new MonthView(container.getContext(), ym[0], ym[1]);
            container.addView(page);
            pages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pages.remove(position);
        }
    }

    /** One month: a row of weekday names over six rows of seven days. */
    private class MonthView extends View {

        private final int year, month;
        private final DateBean[] cells = new DateBean[42];
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float headHeight;
        private float downX, downY;

        MonthView(Context context, int year, int month) {
            super(context);
            this.year = year;
            this.month = month;
            headHeight = 32 * getResources().getDisplayMetrics().density;
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                    getResources().getDisplayMetrics()));
            mark.setColor(Color.rgb(0xE2, 0x6B, 0x11));

            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, 1);
            int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            c.add(Calendar.DAY_OF_MONTH, -lead);
            for (int i = 0; i < cells.length; i++) {
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH) + 1;
                int type = (y == year && m == month) ? DateBean.TYPE_THIS_MONTH
                        : (y * 12 + m < year * 12 + month ? DateBean.TYPE_LAST_MONTH : DateBean.TYPE_NEXT_MONTH);
                cells[i] = new DateBean(y, m, c.get(Calendar.DAY_OF_MONTH), type);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellW = getWidth() / 7f;
            float cellH = (getHeight() - headHeight) / 6f;
            float baseline = -(text.ascent() + text.descent()) / 2f;
            text.setColor(Color.rgb(0x66, 0x66, 0x66));
            for (int i = 0; i < 7; i++) {
                canvas.drawText(WEEK[i], cellW * (i + 0.5f), headHeight / 2f + baseline, text);
            }
            Calendar today = Calendar.getInstance();
            for (int i = 0; i < cells.length; i++) {
                int[] d = cells[i].getSolar();
                float cx = cellW * (i % 7 + 0.5f);
                float cy = headHeight + cellH * (i / 7 + 0.5f);
                boolean isChosen = chosen != null && chosen[0] == d[0] && chosen[1] == d[1] && chosen[2] == d[2]
                        && cells[i].getType() == DateBean.TYPE_THIS_MONTH;
                boolean isToday = today.get(Calendar.YEAR) == d[0] && today.get(Calendar.MONTH) + 1 == d[1]
                        && today.get(Calendar.DAY_OF_MONTH) == d[2];
                if (isChosen) {
                    canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, mark);
                    text.setColor(Color.WHITE);
                } else if (cells[i].getType() != DateBean.TYPE_THIS_MONTH) {
                    text.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
                } else if (isToday) {
                    text.setColor(mark.getColor());
                } else {
                    text.setColor(Color.rgb(0x33, 0x33, 0x33));
                }
                canvas.drawText(String.valueOf(d[2]), cx, cy + baseline, text);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    float slop = 10 * getResources().getDisplayMetrics().density;
                    if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop
                            && event.getY() > headHeight && getWidth() > 0) {
                        int col = (int) (event.getX() / (getWidth() / 7f));
                        int row = (int) ((event.getY() - headHeight) / ((getHeight() - headHeight) / 6f));
                        int i = Math.min(5, row) * 7 + Math.min(6, col);
                        onDayTapped(this, cells[i]);
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
