/*
 * Formats a date by pattern, making a new SimpleDateFormat per call, since that class is not
 * thread-safe.
 */
package com.cn.qt.common.util.tool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTool {

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
