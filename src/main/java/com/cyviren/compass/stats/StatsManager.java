package com.cyviren.compass.stats;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one {@link StatsLog} per {@link StatisticsType}; the getters under their several names all
 * hand out that channel.
 */
public final class StatsManager {

    private static volatile StatsManager instance;

    private final Map<StatisticsType, StatsLog> channels = new EnumMap<>(StatisticsType.class);
    private Object scheduler;

    private StatsManager() {
    }

    public static StatsManager getInstance() {
        if (instance == null) {
            synchronized (StatsManager.class) {
                if (instance == null) {
                    instance = new StatsManager();
                }
            }
        }
        return instance;
    }

    /** Writes out what is pending and starts over with new channels (e.g. after an account switch). */
    public static void reset() {
        StatsManager old;
        synchronized (StatsManager.class) {
            old = instance;
            instance = null;
        }
        if (old != null) {
            old.flushAll();
        }
    }

    /** Takes the scheduler the app runs its background work on. */
    public void init(Object scheduler) {
        this.scheduler = scheduler;
    }

    public boolean isInitialized() {
        return scheduler != null;
    }

    public StatsLog getStats(StatisticsType type) {
        synchronized (channels) {
            StatsLog log = channels.get(type);
            if (log == null) {
                log = type == StatisticsType.NEW ? new JaldevelStatsNew() : new StatsLog(type);
                channels.put(type, log);
            }
            return log;
        }
    }

    public StatsLog getUploader(StatisticsType type) {
        return getStats(type);
    }

    public StatsLog getReporter(StatisticsType type) {
        return getStats(type);
    }

    public StatsLog getStatistics(StatisticsType type) {
        return getStats(type);
    }

    public StatsLog forType(StatisticsType type) {
        return getStats(type);
    }

    public StatsLog setType(StatisticsType type) {
        return getStats(type);
    }

    /** Writes out the NEW channel. */
    public void flush() {
        getStats(StatisticsType.NEW).flush();
    }

    public void flushAll() {
        StatsLog[] logs;
        synchronized (channels) {
            logs = channels.values().toArray(new StatsLog[0]);
        }
        for (StatsLog log : logs) {
            log.flush();
        }
    }

    public void onAppBackground() {
        flushAll();
    }

    public void onLogout() {
        flushAll();
    }

    /** Drops every channel's pending records. */
    public void clear() {
        synchronized (channels) {
            for (StatsLog log : channels.values()) {
                log.clear();
            }
        }
    }
}
