package com.cyviren.compass.stats;

/**
 * The NEW statistics channel: its records belong to the account that made them, so a switch of
 * account writes out what the old account left pending.
 */
public class JaldevelStatsNew extends StatsLog {

    JaldevelStatsNew() {
        super(StatisticsType.NEW);
    }

    public void resetAccount() {
        flush();
    }

    /** Told when the channel's log has been updated. */
    public interface OnUpdateLog {
        void onUpdateLog();
    }
}
