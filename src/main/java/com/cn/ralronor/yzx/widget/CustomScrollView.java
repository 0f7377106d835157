/*
 * Passes every scroll offset change of a ScrollView to one optional listener. Calling
 * setOnScrollChangedListener again replaces the previous listener.
 */
package com.cn.ralronor.yzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to its OnScrollChangedListener.
 */
public class CustomScrollView extends ScrollView {

    private OnScrollChangedListener onScrollChangedListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the listener sees the view already at its new offset. l and t are
        // the new horizontal and vertical scroll; oldl and oldt are the previous ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
