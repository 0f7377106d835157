package com.cn.ralronor.yzx.widget.kb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small int values of the emoji keyboard kept in SharedPreferences (e.g. the selected tab).
 */
public class SharedPreferencedUtils {

    private static final String FILE_NAME = "emotion_keyboard";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setInteger(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getInteger(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }
}
