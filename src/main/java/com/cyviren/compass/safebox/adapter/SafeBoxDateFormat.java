/*
 * Keeps one shared formatter for timestamps written as year-month-day and 24-hour time, fixed to
 * the English locale rather than the device's.
 */
package com.cyviren.compass.safebox.adapter;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class SafeBoxDateFormat {

    @SuppressLint("SimpleDateFormat")
    @NotNull
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns the same instance on every call, so all callers share it.
     */
    public static final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
