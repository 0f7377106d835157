// Stand-in for cn.addapp.pickers.widget.WheelListView (android-pickers library): a wheel picker built on
// android.widget.ListView (own code written from the app's callers).
package cn.addapp.pickers.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.addapp.pickers.common.LineConfig;

/**
 * A list of text rows where the row in the middle, between two lines, is the selected one. A
 * scroll settles on the row nearest the middle; a tap selects the tapped row. Each selection made
 * by the user, and each programmatic one that changes the row, is reported to the listener.
 */
public class WheelListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnWheelChangeListener {
        void onItemSelected(boolean isUserScroll, int index, String item);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<String> items = new ArrayList<String>();
    private final WheelAdapter adapter = new WheelAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private int rowHeight;
    private int selected;
    private int selectedTextColor = Color.BLACK;
    private int textColor = Color.rgb(0x99, 0x99, 0x99);
    private LineConfig lineConfig = new LineConfig();
    private OnWheelChangeListener listener;
    private boolean userScrolling;

    public WheelListView(Context context) {
        super(context);
        init();
    }

    public WheelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
        setVerticalScrollBarEnabled(false);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setCacheColorHint(Color.TRANSPARENT);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        setWillNotDraw(false);
        shadePaint.setColor(0x99FFFFFF);
        super.setOnScrollListener(this);
        super.setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position, true);
            }
        });
    }

    // ---------------------------------------------------------------- called by the app

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        adapter.notifyDataSetChanged();
    }

    public void setLineConfig(LineConfig config) {
        if (config != null) {
            lineConfig = config;
            invalidate();
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    /** The selected row's index. */
    public int getCurrentPosition() {
        return selected;
    }

    /** New rows; the selected index is kept when it is still in range. */
    public void setItems(List<String> list) {
        setItems(list, selected);
    }

    public void setItems(List<String> list, int index) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = clamp(index);
        adapter.notifyDataSetChanged();
        moveToSelected();
    }

    public void setItems(String[] array, int index) {
        setItems(array != null ? Arrays.asList(array) : null, index);
    }

    /** Moves to the given row; may be called from any thread. */
    public void setSelectedIndex(final int index) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSelectedIndex(index);
                }
            });
            return;
        }
        select(clamp(index), false);
    }

    // ---------------------------------------------------------------- selection

    private int clamp(int index) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    private void select(int index, boolean byUser) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        boolean changed = index != selected;
        selected = index;
        adapter.notifyDataSetChanged();
        moveToSelected();
        if ((changed || byUser) && listener != null) {
            listener.onItemSelected(byUser, index, items.get(index));
        }
    }

    private void moveToSelected() {
        if (!items.isEmpty()) {
            // The top padding is half the free height, so a row placed at the padding sits in the middle.
            setSelectionFromTop(selected, 0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            userScrolling = true;
            return;
        }
        if (!userScrolling) {
            return;
        }
        userScrolling = false;
        int middle = getHeight() / 2;
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - middle);
            int position = getFirstVisiblePosition() + i;
            if (distance < bestDistance && position < items.size()) {
                bestDistance = distance;
                best = position;
            }
        }
        if (best >= 0) {
            select(best, true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // ---------------------------------------------------------------- layout and drawing

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int height = rowHeight * VISIBLE_ROWS;
        if (mode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (mode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pad = Math.max(0, (h - rowHeight) / 2);
        setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
        post(new Runnable() {
            @Override
            public void run() {
                moveToSelected();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = getWidth();
        int top = (getHeight() - rowHeight) / 2;
        int bottom = top + rowHeight;
        if (lineConfig.isShadowVisible()) {
            canvas.drawRect(0, 0, w, top, shadePaint);
            canvas.drawRect(0, bottom, w, getHeight(), shadePaint);
        }
        float margin = w * lineConfig.getRatio() / 2f;
        int thick = Math.max(1, lineConfig.getThick());
        linePaint.setColor(lineConfig.getColor());
        linePaint.setAlpha(Math.max(0, Math.min(255, lineConfig.getAlpha())));
        canvas.drawRect(margin, top - thick / 2f, w - margin, top + thick / 2f, linePaint);
        canvas.drawRect(margin, bottom - thick / 2f, w - margin, bottom + thick / 2f, linePaint);
    }

    private class WheelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine(true);
            }
            boolean isSelected = position == selected;
            tv.setText(items.get(position));
            tv.setTextColor(isSelected ? selectedTextColor : textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 18 : 15);
            return tv;
        }
    }
}
