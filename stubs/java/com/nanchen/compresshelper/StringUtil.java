// Stand-in for com.nanchen.compresshelper.StringUtil (CompressHelper library; written from the app's callers).
package com.nanchen.compresshelper;

public class StringUtil {

    /** True for null, an empty string, or one of only whitespace. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
