package com.jaldevel.drive.kernel.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The user key (uk) in its stored and its shared forms. A uk is a number; the account keeps it
 * encrypted (Base64 of its digits, URL-safe, no padding) and share links may carry either form.
 */
public final class UkUtils {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private UkUtils() {
    }

    /** The stored form of a uk or token; null stays null. */
    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** The value that {@link #encrypt} stored, or null when the text is not such a value. */
    private static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new String(Base64.decode(value, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The uk number of a plain or encrypted uk; 0 when there is none. */
    public static long parseUk(String uk) {
        if (TextUtils.isEmpty(uk)) {
            return 0L;
        }
        if (TextUtils.isDigitsOnly(uk)) {
            return parseLong(uk);
        }
        return parseLong(decrypt(uk));
    }

    /** The number in the text; 0 when it holds none. */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
