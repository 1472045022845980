package com.jaldevel.drive.kernel.util;

/** The app's language code, as {@link com.jaldevel.drive.kernel.locale.LocaleUtils} gives it. */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getLanguage() {
        return com.jaldevel.drive.kernel.locale.LocaleUtils.getLanguage();
    }

    public static String language() {
        return getLanguage();
    }
}
