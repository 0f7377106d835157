/*
 * Holds one month's day cells and keeps a single selected index (selectPosition) that matches both
 * the data list and the child views. setData and setAdapter both end in bindViews, which asks the
 * adapter for each cell's view, reusing the existing child at that index, and reapplies selection
 * and click handling. Nothing is shown until an adapter is set; data given earlier is bound then.
 * onMeasure sizes every cell to one seventh of the width and the tallest natural cell height, and
 * onLayout places cell i at column i % 7 and row i / 7.
 */
package com.cn.ralronor.yzx.widget.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cn.ralronor.yzx.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One month page of the calendar: the day cells of CalendarFactory's list in rows of 7 (Sunday
 * first), each cell drawn by the CaledarAdapter. One cell is selected (View.setSelected): the
 * given date on the page flagged as current, else the 1st of the month; tapping a day cell selects
 * it and reports it to the OnItemClickListener.
 */
public class CalendarView extends ViewGroup {

    /**
     * Grid rows. Styled attribute index 0 overrides the default of 5, and each setData call
     * replaces it.
     */
    private int row = 5;
    private CaledarAdapter adapter;
    private List<CalendarBean> data = new ArrayList<CalendarBean>();
    /**
     * Index of the selected cell in both data and children; -1 means none.
     */
    private int selectPosition = -1;
    private OnItemClickListener onItemClickListener;
    private int itemWidth;
    private int itemHeight;
    private boolean cellsClickable = true;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarDateView);
        // Reads the first attribute of the CalendarDateView styleable and falls back to 5 rows.
        row = a.getInteger(0, 5);
        a.recycle();
    }

    public CalendarView(Context context, int row) {
        super(context);
        this.row = row;
    }

    /**
     * NoClickCalendarView turns taps off: its selection only follows the pages.
     */
    protected void setCellsClickable(boolean cellsClickable) {
        this.cellsClickable = cellsClickable;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setAdapter(CaledarAdapter adapter) {
        this.adapter = adapter;
        bindViews();
    }

    /**
     * @param isToday whether this page is the one of date, whose day is then selected
     */
    public void setData(List<CalendarBean> data, boolean isToday, Date date, int row) {
        // A null list becomes empty, so the page then shows no cells and getSelect returns nulls.
        this.data = data == null ? new ArrayList<CalendarBean>() : data;
        this.row = row;
        // Cleared so the previous page's choice never carries over to new data.
        selectPosition = -1;
        if (isToday && date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
            // Only cells of the shown month (mothFlag 0) can match, so a spill-over cell with the
            // same numbers is never picked. Only the first cellCount cells are searched.
            for (int i = 0; i < cellCount(); i++) {
                CalendarBean b = this.data.get(i);
                if (b.mothFlag == 0 && b.year == y && b.moth == m && b.day == d) {
                    selectPosition = i;
                    break;
                }
            }
        }
        // Fallback: the shown month's 1st. For a month starting on a Wednesday that is index 3,
        // after three spill-over cells.
        if (selectPosition < 0) {
            for (int i = 0; i < cellCount(); i++) {
                CalendarBean b = this.data.get(i);
                if (b.mothFlag == 0 && b.day == 1) {
                    selectPosition = i;
                    break;
                }
            }
        }
        // Last resort is the first cell, so any non-empty page has a selection.
        if (selectPosition < 0 && cellCount() > 0) {
            selectPosition = 0;
        }
        bindViews();
    }

    public List<CalendarBean> getData() {
        return data;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * {selected cell View, its position (Integer), its CalendarBean}; {null, -1, null} when empty.
     */
    public Object[] getSelect() {
        // Covers an empty page and an index beyond the cells now shown.
        if (selectPosition < 0 || selectPosition >= cellCount()) {
            return new Object[]{null, -1, null};
        }
        // Child i and data i are the same cell because bindViews adds and replaces views at
        // matching indices.
        return new Object[]{getChildAt(selectPosition), selectPosition, data.get(selectPosition)};
    }

    /**
     * {left, top, right, bottom} of the selected cell in this view; zeros when none.
     */
    public int[] getSelectPostion() {
        // getChildAt gives null for a missing index, which yields four zeros.
        View v = selectPosition < 0 ? null : getChildAt(selectPosition);
        if (v == null) {
            return new int[4];
        }
        return new int[]{v.getLeft(), v.getTop(), v.getRight(), v.getBottom()};
    }

    private int cellCount() {
        // Never more cells than the grid holds: 42 beans with 5 rows show only 35.
        return Math.min(data.size(), row * 7);
    }

    private void bindViews() {
        if (adapter == null) {
            return;
        }
        int count = cellCount();
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            // The adapter gets the current child so it can reuse it; if it returns the same view,
            // the hierarchy is left alone.
            View v = adapter.getView(old, this, data.get(i), i);
            if (v != old) {
                if (old != null) {
                    // Removing and adding at the same index keeps child order in step with data
                    // order.
                    removeViewAt(i);
                }
                addView(v, i);
            }
            // Selection is reapplied on every bind, since a reused view may still carry an old
            // state.
            v.setSelected(i == selectPosition);
            final int position = i;
            if (cellsClickable) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        select(position);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(view, position, data.get(position));
                        }
                    }
                });
            } else {
                // Clickable is turned off after the listener is cleared, because setting a click
                // listener marks a view clickable.
                v.setOnClickListener(null);
                v.setClickable(false);
            }
        }
        // Drops leftover children when the new data has fewer cells than the old.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        // The cell count and cell heights may have changed, so the page is measured and laid out
        // again.
        requestLayout();
    }

    private void select(int position) {
        // Changes only the views' selected state; no rebind is needed.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        selectPosition = position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division: 1080 px gives 154 px cells and leaves 2 px unused at the right.
        itemWidth = width / 7;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        // the page's height is its own (rows times the tallest cell), whatever the pager offers
        int h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // First pass with no height limit finds each cell's natural height.
            child.measure(cellWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            h = Math.max(h, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, cells become square.
        if (h == 0) {
            h = itemWidth;
        }
        itemHeight = h;
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // Second pass forces every cell to the common height so the rows line up.
            getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
        }
        // The height comes only from the rows and ignores heightMeasureSpec.
        setMeasuredDimension(width, itemHeight * row);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // For example, i = 9 is column 2 of row 1.
            int left = (i % 7) * itemWidth;
            int top = (i / 7) * itemHeight;
            getChildAt(i).layout(left, top, left + itemWidth, top + itemHeight);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, CalendarBean bean);
    }
}
