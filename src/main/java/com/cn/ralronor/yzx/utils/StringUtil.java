package com.cn.ralronor.yzx.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * String checks shared by the screens: empty test, mobile-number format, money rounding.
 */
public class StringUtil {

    /** Mainland numbers: 11 digits starting with 1. */
    private static final Pattern MOBILE_CN = Pattern.compile("^1\\d{10}$");
    /** Numbers of other regions: digits only, 5 to 15 of them. */
    private static final Pattern MOBILE_OTHER = Pattern.compile("^\\d{5,15}$");

    /**
     * null, "" and the text "null" (what optString gives for a JSON null) count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    /**
     * @param code   area code without '+', e.g. "86"
     * @param mobile the number as typed
     */
    public static boolean isMobile(String code, String mobile) {
        if (isEmpty(mobile)) {
            return false;
        }
        if (isEmpty(code) || "86".equals(code)) {
            return MOBILE_CN.matcher(mobile).matches();
        }
        return MOBILE_OTHER.matcher(mobile).matches();
    }

    /**
     * Rounds to two decimals, half up: 1.005 gives 1.01.
     */
    public static double m2(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The value, or def when the value is empty.
     */
    public static String getEmptyStr(String value, String def) {
        return isEmpty(value) ? def : value;
    }
}
