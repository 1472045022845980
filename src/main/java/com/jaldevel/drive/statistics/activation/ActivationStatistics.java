package com.jaldevel.drive.statistics.activation;

import com.cyviren.compass.statistics.StatisticsLog;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's activity of the day: the first transfer started on a day counts the app as active
 * ("app_all_active") in the event log; later starts that day count nothing.
 */
public final class ActivationStatistics {

    private static final String KEY_LAST_DAY = "activation_statistics_last_day";

    private ActivationStatistics() {
    }

    public static synchronized void reportActivation() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(ConfigManager2.getInstance().getString(KEY_LAST_DAY, ""))) {
            return;
        }
        ConfigManager2.getInstance().putString(KEY_LAST_DAY, today);
        StatisticsLog.countEvent("app_all_active");
    }
}
