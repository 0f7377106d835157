package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * GridView with header and footer views (addHeaderView / addFooterView, before or after
 * setAdapter): liaohuqiu's GridViewWithHeaderAndFooter.
 */
public class GridViewWithHAF extends GridViewWithHeaderAndFooter {

    public GridViewWithHAF(Context context) {
        super(context);
    }

    public GridViewWithHAF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHAF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
