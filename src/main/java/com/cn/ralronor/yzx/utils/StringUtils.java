package com.cn.ralronor.yzx.utils;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Empty checks for strings, Uris and JSON objects; the string check is StringUtil's.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

    public static boolean isEmpty(Uri uri) {
        return uri == null || isEmpty(uri.toString());
    }

    /**
     * A missing object or one without keys is empty.
     */
    public static boolean isEmpty(JSONObject obj) {
        return obj == null || obj.length() == 0;
    }
}
