package com.cn.ralronor.yzx.widget.kb.utils;

import android.content.Context;

/**
 * Converts between dp and pixels for the device's density.
 */
public class DisplayUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
