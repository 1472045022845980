package com.jaldevel.drive.kernel.architecture.debug;

import android.util.Log;

import com.jaldevel.drive.kernel.config.build.BuildConfig;

/**
 * The app's log. Verbose, debug and info lines are written only in a debug build; warnings and
 * errors always. Extra message parts are joined with spaces.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    private static String join(String message, String... more) {
        if (more == null || more.length == 0) {
            return String.valueOf(message);
        }
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        for (String part : more) {
            builder.append(' ').append(part);
        }
        return builder.toString();
    }

    public static void v(String tag, String message, String... more) {
        if (isDebug()) {
            Log.v(tag, join(message, more));
        }
    }

    public static void d(String tag, String message, String... more) {
        if (isDebug()) {
            Log.d(tag, join(message, more));
        }
    }

    public static void debug(String tag, String message, String... more) {
        d(tag, message, more);
    }

    public static void i(String tag, String message, String... more) {
        if (isDebug()) {
            Log.i(tag, join(message, more));
        }
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void w(String tag, String message, Throwable error) {
        Log.w(tag, String.valueOf(message), error);
    }

    public static void warn(String tag, String message, Throwable error) {
        w(tag, message, error);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void error(String tag, String message) {
        e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        e(tag, message, error);
    }
}
