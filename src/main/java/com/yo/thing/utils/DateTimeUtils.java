/*
 * Turns epoch-millisecond timestamps into display strings: a relative "time ago" label in Chinese
 * for recent moments, or fixed date and date-time patterns. The four static constants are
 * millisecond units that dateDiffStr uses to split an elapsed span into whole days, hours and
 * minutes. Each formatter is created per call rather than shared.
 */
package com.yo.thing.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    static long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
    static long nh = 1000 * 60 * 60;// 一小时的毫秒数
    static long nm = 1000 * 60;// 一分钟的毫秒数
    static long ns = 1000;// 一秒钟的毫秒数

    public static String dateDiffStr(long paramsDate) {
        if (paramsDate == 0) {
            return "刚刚";
        }
        String date = "刚刚";
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        // Elapsed milliseconds from paramsDate to now; for example 90,000,000 ms gives day 1
        // (86,400,000) with remainder 3,600,000, so hour 1, and the label is "1天前".
        long diff = currentTime.getTime() - paramsDate;
        long day = diff / nd;// 计算差多少天
        long hour = diff % nd / nh;// 计算差多少小时
        long min = diff % nd % nh / nm;// 计算差多少分钟
        long sec = diff % nd % nh % nm / ns;// 计算差多少秒
        // Beyond 15 whole days the absolute yyyy-MM-dd date is shown instead of a relative label.
        if (day > 15) {
            date = sd.format(paramsDate);
        } else {
            if (day > 0) {
                date = day + "天前";
            } else {
                if (hour > 0) {
                    date = hour + "小时前";
                } else {
                    // Under one minute, and for future timestamps whose negative diff makes every
                    // unit non-positive, the label stays "刚刚".
                    if (min > 0) {
                        date = min + "分钟前";
                    }
                }
            }
        }
        return date;
    }

    /**
     * 格式化时间
     * @param time
     * @return
     */
    public static final String formatDate(final Long time) {
        if (time == null) {
            return "";
        }

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(time));
    }

    /**
     * 格式化时间
     * @param time
     * @return
     */
    public static final String formatDateTime(final Long time) {
        if (time == null) {
            return "";
        }

        final SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(time));
    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    public static final String getYearMonthDay(Long time) {
        // Unlike formatDate, a null time yields "--" rather than an empty string.
        if (time == null) {
            return "--";
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date(time));
    }

}
