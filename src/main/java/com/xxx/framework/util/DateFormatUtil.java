/*
 * Formats dates with one shared SimpleDateFormat whose pattern is swapped on each call;
 * synchronized keeps callers from interleaving pattern and format steps on that mutable formatter.
 */
package com.xxx.framework.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormatUtil {

    private static SimpleDateFormat formatter = new SimpleDateFormat();

    /**
     * 格式化日期
     *
     * @param date    时间
     * @param pattern 格式
     * @return 产生的String
     */
    public static synchronized String format(Date date, String pattern) {
        formatter.applyPattern(pattern);
        return formatter.format(date);
    }
}
