package com.cn.ralronor.yzx.utils;

import android.app.Activity;

/**
 * Tints the translucent status bar: the SystemBarTint library's manager under the app's name.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
