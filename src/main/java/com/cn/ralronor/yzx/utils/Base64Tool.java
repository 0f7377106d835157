package com.cn.ralronor.yzx.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 text, as the chat socket and the ask messages carry it.
 */
public class Base64Tool {

    /**
     * Encodes without line breaks, so the result fits in one JSON string.
     */
    public static String encode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Text that is not Base64 is returned as it is.
     */
    public static String decode(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        try {
            return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (IllegalArgumentException e) {
            return str;
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }
}
