package com.cn.qt.common.util.tool;

import android.widget.EditText;

public class ViewTool {

    /**
     * Whether the text of the EditText is taller than its box, so that a touch should scroll it.
     */
    public static boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout() == null ? 0 : editText.getLayout().getHeight();
        int extent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int difference = scrollRange - extent;
        return difference != 0 && (scrollY > 0 || scrollY < difference - 1);
    }
}
