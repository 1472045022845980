/*
 * Clears statistics state on logout: if the NEW stats object is a JaldevelStatsNew, its account
 * data is reset first, then StatsManager itself is reset; login does nothing.
 */
package com.cyviren.compass.statistics;

import android.content.Context;

import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.cyviren.compass.stats.JaldevelStatsNew;
import com.cyviren.compass.stats.StatisticsType;
import com.cyviren.compass.stats.StatsManager;

public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {
    @Override
    protected void onLogin(Context context) {
    }

    @Override
    protected void onLogout(Context context) {
        Object stats = StatsManager.getInstance().getStats(StatisticsType.NEW);
        if (stats instanceof JaldevelStatsNew) {
            ((JaldevelStatsNew) stats).resetAccount();
        }
        StatsManager.reset();
    }
}
