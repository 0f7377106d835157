/*
 * Draws a vertical index and turns touches into entry choices. Its height after padding is split
 * evenly between the entries; itemHeight provides that slot for both drawing and hit-testing, so
 * on an unlaid-out or empty bar both do nothing. The field selected is shared between onTouchEvent
 * and onDraw: a touch sets it and redraws, and lifting or cancelling clears it along with the
 * pressed background. setIndexsList replaces the entries and clears the highlight.
 */
package com.cn.ralronor.yzx.widget.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Side index of a list (A, B, C ...): the entries are drawn top to bottom, and touching or sliding
 * over them reports each newly touched entry to the IndexChangeListener. The touched entry is
 * highlighted and the bar darkens while held.
 */
public class IndexBar extends View {

    /**
     * Colours for normal text, the highlighted entry, and the background while pressed.
     */
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_COLOR = 0xFFBA6814;
    private static final int PRESSED_BG = 0x33000000;

    private List<String> indexs = new ArrayList<String>();
    private IndexChangeListener indexChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text-size cap of 13 sp in pixels; smaller slots shrink the text further.
     */
    private final float maxTextSize;
    /**
     * Index of the highlighted entry; -1 means none is highlighted.
     */
    private int selected = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                context.getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexsList(List<String> indexs) {
        this.indexs = indexs == null ? new ArrayList<String>() : indexs;
        // Cleared so an old index cannot point past a shorter new list.
        selected = -1;
        invalidate();
    }

    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, 520 px of content height and 26 entries give 20 px slots. An empty list
        // gives 0, which both drawing and touch treat as nothing to do.
        return indexs.isEmpty() ? 0 : h / (float) indexs.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemH = itemHeight();
        if (itemH <= 0) {
            return;
        }
        // Text takes 80% of a slot, at most 13 sp.
        paint.setTextSize(Math.min(maxTextSize, itemH * 0.8f));
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < indexs.size(); i++) {
            paint.setColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
            paint.setFakeBoldText(i == selected);
            float cy = getPaddingTop() + itemH * i + itemH / 2f;
            // The baseline is shifted by half of ascent plus descent (ascent is negative), which
            // centres the glyphs on the slot's middle.
            canvas.drawText(indexs.get(i), cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(PRESSED_BG);
                float itemH = itemHeight();
                if (itemH > 0) {
                    // With top padding 5 and 20 px slots, y = 95 gives index 4. The clamp keeps a
                    // finger slid past either end on the first or last entry.
                    int index = (int) ((event.getY() - getPaddingTop()) / itemH);
                    index = Math.max(0, Math.min(indexs.size() - 1, index));
                    // Reports only on a change, so moving within one slot does not fire the
                    // listener again.
                    if (index != selected) {
                        selected = index;
                        invalidate();
                        if (indexChangeListener != null) {
                            indexChangeListener.indexChanged(indexs.get(index));
                        }
                    }
                }
                // Consuming the down event keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Releasing always clears the highlight, so the next touch reports even the same
                // entry again.
                selected = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface IndexChangeListener {
        void indexChanged(String indexName);
    }
}
