package com.jaldevel.drive.kernel.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The app's language: the device's, unless one was applied with {@link #applyLocale}. Request and
 * cookie parameters carry its language code.
 */
public final class LocaleUtils {

    private static volatile Locale applied;

    private LocaleUtils() {
    }

    public static Locale getCurrentLocale() {
        Locale locale = applied;
        return locale != null ? locale : Locale.getDefault();
    }

    public static Locale currentLocale() {
        return getCurrentLocale();
    }

    public static Locale getLocale() {
        return getCurrentLocale();
    }

    /** The language code, e.g. "en", "hi"; "in" is given as "id", "iw" as "he". */
    public static String getLanguage() {
        String language = getCurrentLocale().getLanguage();
        switch (language) {
            case "in":
                return "id";
            case "iw":
                return "he";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }

    public static String currentLanguage() {
        return getLanguage();
    }

    public static String getLanguageCode() {
        return getLanguage();
    }

    /** The language alone ("pt"), or with its region when languageOnly is false ("pt-BR"). */
    public static String getLanguageCode(boolean languageOnly) {
        String country = getCurrentLocale().getCountry();
        return languageOnly || TextUtils.isEmpty(country) ? getLanguage() : getLanguage() + "-" + country;
    }

    public static String getLocaleKey() {
        return getLanguage();
    }

    public static String getCookieLanguage() {
        return getLanguage();
    }

    public static String getRequestLanguage() {
        return getLanguage();
    }

    public static boolean isChinaLocale() {
        return "zh".equals(getLanguage());
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(getCurrentLocale()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** English puts a label before a date ("Expire 2026.01.01"). */
    public static boolean isPrefixFirstLocale() {
        return "en".equals(getLanguage());
    }

    /** The other languages that put the label first: all but Chinese, Japanese and Korean. */
    public static boolean isOtherPrefixFirstLocale() {
        String language = getLanguage();
        return !"en".equals(language) && !"zh".equals(language) && !"ja".equals(language)
                && !"ko".equals(language);
    }

    /** Makes the locale the app's: default locale and the context's resources. */
    public static void applyLocale(Context context, Locale locale) {
        applied = locale;
        Locale.setDefault(locale);
        if (context != null) {
            update(context.getResources(), locale);
            Context app = context.getApplicationContext();
            if (app != null && app != context) {
                update(app.getResources(), locale);
            }
        }
    }

    public static void setLocale(Context context, Locale locale) {
        applyLocale(context, locale);
    }

    public static void updateLocale(Context context, Locale locale) {
        applyLocale(context, locale);
    }

    /** Back to the device's language. */
    public static void resetLocale() {
        applied = null;
        LocaleList system = Resources.getSystem().getConfiguration().getLocales();
        if (!system.isEmpty()) {
            Locale.setDefault(system.get(0));
        }
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
