/*
 * Account-change receiver that acts only on login, where it resets the statistics recorders held
 * by StatsManager; logout is an empty method.
 */
package com.jaldevel.drive.statistics;

import android.content.Context;

import com.jaldevel.drive.account.broadcast.AbstractAccountChangeBroadcastReceiver;
import com.jaldevel.drive.stats.JaldevelStatsNew;
import com.jaldevel.drive.stats.StatisticsType;
import com.jaldevel.drive.stats.StatsManager;
import com.jaldevel.drive.stats.StatsRecorder;

public class AccountChangeListener extends AbstractAccountChangeBroadcastReceiver {

    @Override
    protected void onLogin(Context context) {
        // Only a JaldevelStatsNew recorder gets its own reset. resetAll then runs for every recorder
        // either way.
        StatsRecorder jaldevelStats = StatsManager.getInstance().getStats(StatisticsType.NEW);
        if (jaldevelStats instanceof JaldevelStatsNew) {
            ((JaldevelStatsNew) jaldevelStats).reset();
        }
        StatsManager.resetAll();
    }

    /**
     * Nothing happens on logout, so the statistics keep their state until the next login.
     */
    @Override
    protected void onLogout(Context context) {

    }

}
