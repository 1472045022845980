package aft.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the install promotion, kept in the "aft_promotion" preferences: whether it is on
 * ("enabled", on unless set) and, per portal, how long to wait before it shows
 * ("show_delay_<portal>" in milliseconds, else "show_delay", else none).
 */
public final class PromotionConfig {

    public static final String PREFS = "aft_promotion";

    private PromotionConfig() {
    }

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean("enabled", true);
    }

    public static int getShowDelay(String portal) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return 0;
        }
        int delay = prefs.getInt("show_delay", 0);
        if (portal != null) {
            delay = prefs.getInt("show_delay_" + portal, delay);
        }
        return Math.max(0, delay);
    }
}
