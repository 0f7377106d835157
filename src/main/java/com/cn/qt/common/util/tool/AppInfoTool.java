/*
 * Looks up this app's package info by its own package name. Callers must handle the checked
 * NameNotFoundException.
 */
package com.cn.qt.common.util.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoTool {

    /**
     * The versionName of this app.
     */
    public static String getAppVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
