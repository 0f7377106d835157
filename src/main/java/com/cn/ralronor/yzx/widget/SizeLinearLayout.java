/*
 * LinearLayout that records the width it is offered and measures its children with that same width
 * constraint applied to the height; getrWidth returns the recorded width.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeLinearLayout extends LinearLayout {

    private int mWidth, mHeight;

    public int getrWidth() {
        return rWidth;
    }

    private int rWidth;
    private boolean mIsScale = false;

    public SizeLinearLayout(Context context) {
        super(context);
    }

    public SizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeLinearLayout(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWH(int width, int height, boolean isScale) {
        mWidth = width;
        mHeight = height;
        mIsScale = isScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the size part of the latest width spec, so getrWidth returns 0 until the first
        // measure pass.
        rWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Passing the width spec for both axes measures the height under the same constraint, so a
        // width spec of EXACTLY 300 px also gives a height spec of EXACTLY 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
