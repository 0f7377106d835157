/*
 * Wraps a single IndexBar in a vertical, centred LinearLayout and changes only the bar's height.
 * Before each measure pass it turns the height ratio into a pixel height on the bar's layout
 * params, then lets LinearLayout measure with it.
 */
package com.cn.ralronor.yzx.widget.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Holder of a list's IndexBar: the bar fills the layout's width and, after
 * setIndexBarHeightRatio(r), r of its height, centred (the whole height by default).
 */
public class IndexLayout extends LinearLayout {

    private final IndexBar indexBar;
    /**
     * Any value outside the open range 0..1 leaves the bar at full height.
     */
    private float heightRatio = 1f;

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        indexBar = new IndexBar(context);
        addView(indexBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public IndexBar getIndexBar() {
        return indexBar;
    }

    public void setIndexBarHeightRatio(float ratio) {
        this.heightRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) indexBar.getLayoutParams();
        // Only a known height and a ratio strictly between 0 and 1 shrink the bar: 1000 px at 0.6
        // gives 600 px, centred by the gravity.
        int barHeight = height > 0 && heightRatio > 0 && heightRatio < 1
                ? (int) (height * heightRatio) : LayoutParams.MATCH_PARENT;
        // Set before super.onMeasure so this same pass uses the new height.
        if (lp.height != barHeight) {
            lp.height = barHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
