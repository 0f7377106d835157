package com.cn.qt.common.util.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoTool {

    /**
     * The versionName of this app, "" when the package manager doesn't know it.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
