/*
 * Implements the update-log callback with an empty body, ignoring every notification.
 */
package com.cyviren.compass.statistics;

import com.cyviren.compass.stats.JaldevelStatsNew;

public class NoOpUpdateLog implements JaldevelStatsNew.OnUpdateLog {
    @Override
    public void onUpdateLog() {
    }

}
