package com.jallevio.promotion.install;

import aft.utils.AppContextHolder;
import aft.utils.PromotionConfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promotion's own show log: how often and when last each package was shown
 * ("show_count_<package>", "last_show_<package>" in the promotion's preferences).
 */
final class EventReporter {

    private EventReporter() {
    }

    static void report(String packageName) {
        Context context = AppContextHolder.getContext();
        if (context == null || packageName == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PromotionConfig.PREFS, Context.MODE_PRIVATE);
        String countKey = "show_count_" + packageName;
        prefs.edit()
                .putInt(countKey, prefs.getInt(countKey, 0) + 1)
                .putLong("last_show_" + packageName, System.currentTimeMillis())
                .apply();
    }
}
