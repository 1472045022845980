package com.jaldevel.drive.kernel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and day arithmetic in the device's time zone. Each format call gives a new
 * SimpleDateFormat, so callers may use it on any thread.
 */
public final class TimeUtil {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private TimeUtil() {
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    // ---- formats ----

    public static SimpleDateFormat defaultTimeFormat() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat defaultPattern() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat getDefaultFormat() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public static SimpleDateFormat getTimeFormat() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat getDateFormat() {
        return format("yyyy-MM-dd");
    }

    public static SimpleDateFormat dateFormat() {
        return format("yyyy-MM-dd");
    }

    public static SimpleDateFormat dayFormat() {
        return format("yyyyMMdd");
    }

    public static SimpleDateFormat yyyyMMddFormat() {
        return format("yyyyMMdd");
    }

    public static SimpleDateFormat yyyyMMFormat() {
        return format("yyyyMM");
    }

    public static SimpleDateFormat yMdFormat() {
        return format("yyyy-MM-dd");
    }

    public static SimpleDateFormat monthDayFormat() {
        return format("MM-dd");
    }

    public static SimpleDateFormat mdFormatter() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat mdFormatterWithoutYear() {
        return format("MM-dd HH:mm");
    }

    public static SimpleDateFormat getYearDateFormat() {
        return format("yyyy-MM-dd");
    }

    public static SimpleDateFormat getSameYearDateFormat() {
        return format("MM-dd");
    }

    public static SimpleDateFormat getExpireDateFormat() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static SimpleDateFormat shortDatePattern() {
        return format("MM-dd");
    }

    public static SimpleDateFormat fullDatePattern() {
        return format("yyyy-MM-dd");
    }

    // ---- formatting ----

    public static String formatTime(long timeMillis, SimpleDateFormat format) {
        return format.format(new Date(timeMillis));
    }

    public static String formatTimeMillis(long timeMillis, SimpleDateFormat format) {
        return formatTime(timeMillis, format);
    }

    public static String formatDate(long timeMillis, SimpleDateFormat format) {
        return formatTime(timeMillis, format);
    }

    /** The day of the time, as yyyy-MM-dd. */
    public static String formatDate(long timeMillis) {
        return formatTime(timeMillis, getDateFormat());
    }

    /** The day of the time, as yyyyMMdd. */
    public static String formatDay(long timeMillis) {
        return formatTime(timeMillis, dayFormat());
    }

    /** The moment of the time, as yyyy-MM-dd HH:mm:ss. */
    public static String formatTime(long timeMillis) {
        return formatTime(timeMillis, getDefaultFormat());
    }

    /** A duration in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatTime(int seconds) {
        return formatDuration(seconds);
    }

    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Whole days left (rounded up) for a time remaining in seconds, with the days label: the label
     * is a format when it holds %d, else it is appended.
     */
    public static String formatRemainingTime(long remainingSeconds, String daysLabel) {
        long days = (long) Math.ceil(remainingSeconds / 86400.0);
        if (days < 0) {
            days = 0;
        }
        return daysLabel.contains("%d") ? String.format(Locale.getDefault(), daysLabel, days)
                : days + daysLabel;
    }

    /** The time as HH:mm when it is on the day of now, MM-dd HH:mm in the same year, else with the year. */
    public static String getFileTimeTxt(long timeMillis, long nowMillis) {
        if (isSameDay(timeMillis, nowMillis)) {
            return formatTime(timeMillis, format("HH:mm"));
        }
        if (year(timeMillis) == year(nowMillis)) {
            return formatTime(timeMillis, mdFormatterWithoutYear());
        }
        return formatTime(timeMillis, defaultTimeFormat());
    }

    /** Now, in milliseconds. */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    /** Null when the text does not match the format. */
    public static Date stringToDate(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Today and the days before it, day dates in all (yyyy-MM-dd), newest first. */
    public static String[] getRecentDates(int days) {
        String[] dates = new String[Math.max(days, 0)];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < dates.length; i++) {
            dates[i] = formatDate(calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return dates;
    }

    // ---- comparisons ----

    private static int year(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long timeMillis) {
        return isSameDay(timeMillis, System.currentTimeMillis());
    }

    public static boolean isCurrentYear(long timeMillis) {
        return year(timeMillis) == year(System.currentTimeMillis());
    }

    /** True once more than the given span has passed since the time (or the time lies ahead of a clock set back). */
    public static boolean isTimeExpired(long timeMillis, long spanMillis) {
        long passed = System.currentTimeMillis() - timeMillis;
        return passed > spanMillis || passed < 0;
    }

    /** True while less than the given span has passed since the time. */
    public static boolean isWithin(long timeMillis, long spanMillis) {
        long passed = System.currentTimeMillis() - timeMillis;
        return passed >= 0 && passed < spanMillis;
    }

    /** True once at least two calendar days separate the time from today. */
    public static boolean isTwoDaysPassed(long timeMillis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        startOfDay(then);
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        return (today.getTimeInMillis() - then.getTimeInMillis()) / DAY_MS >= 2;
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static int getCurrentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
