package com.jaldevel.drive.kernel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates and durations as the lists show them, in the device's time zone. Times are in ms. */
public final class DateFormatFactory {

    private DateFormatFactory() {
    }

    public static SimpleDateFormat create(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static SimpleDateFormat createFormat(String pattern) {
        return create(pattern);
    }

    /** yyyy-MM-dd */
    public static String formatDate(long timeMillis) {
        return create("yyyy-MM-dd").format(new Date(timeMillis));
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(long timeMillis) {
        return create("yyyy-MM-dd HH:mm").format(new Date(timeMillis));
    }

    public static String format(long timeMillis) {
        return formatDateTime(timeMillis);
    }

    public static String formatTime(long timeMillis) {
        return formatDateTime(timeMillis);
    }

    /** yyyyMMdd */
    public static String formatDay(long timeMillis) {
        return create("yyyyMMdd").format(new Date(timeMillis));
    }

    /** A duration in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        return TimeUtil.formatDuration((int) Math.max(0, Math.min(seconds, Integer.MAX_VALUE)));
    }

    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    /** Midnight at the start of today. */
    public static long getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static Calendar at(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar;
    }

    public static int getYear(long timeMillis) {
        return at(timeMillis).get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(long timeMillis) {
        return at(timeMillis).get(Calendar.MONTH) + 1;
    }

    public static int getDay(long timeMillis) {
        return at(timeMillis).get(Calendar.DAY_OF_MONTH);
    }
}
