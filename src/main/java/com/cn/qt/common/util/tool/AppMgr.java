package com.cn.qt.common.util.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens, so that one can close others: BaseActivity adds each screen on create and
 * removes it on destroy.
 */
public class AppMgr {
    private static AppMgr instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized AppMgr getInstance() {
        if (instance == null) {
            instance = new AppMgr();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen of the class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
