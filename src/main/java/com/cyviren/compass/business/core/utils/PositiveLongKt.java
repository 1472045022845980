/*
 * Tests whether a string holds a whole number above zero.
 */
package com.cyviren.compass.business.core.utils;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

public final class PositiveLongKt {
    public static final boolean isPositiveLong(@Nullable String text) {
        // toLongOrNull gives null for text that is not a plain decimal long, such as "abc", "", "
        // 5" or a value beyond Long.MAX_VALUE. Null input skips parsing.
        Long parsed = text != null ? StringsKt.toLongOrNull(text) : null;
        // Null falls back to 0, which fails the test below. So "42" gives true, while "0", "-3"
        // and "abc" give false.
        Long l = parsed != null ? parsed : 0L;
        if ((long) l > 0L) {
            return true;
        }
        return false;
    }
}
