/*
 * A FrameLayout that measures itself and its children as a square whose side comes from the width
 * spec. It records that width so callers can read it.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SizeFrameLayout extends FrameLayout {

    private int mWidth;
    private int mHeight;
    private int rWidth;
    private boolean mIsScale = false;

    public SizeFrameLayout(Context context) {
        super(context);
    }

    public SizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getrWidth() {
        return rWidth;
    }

    public void setWH(int w, int h, boolean b) {
        mWidth = w;
        mHeight = h;
        mIsScale = b;
    }

    /**
     * With an EXACTLY width spec of 720, both the layout and its children get a 720 by 720 spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This is the width size offered by the parent. getrWidth returns 0 until the first
        // measure pass.
        rWidth = View.MeasureSpec.getSize(widthMeasureSpec);

        // Height is measured with the width spec, giving a square layout
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
