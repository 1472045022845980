package com.cyviren.compass.stats.storage.db;

import android.net.Uri;

/**
 * The statistics records that {@link StatsRecorder} keeps, served by {@link StatsProvider} from
 * the behavior and monitor tables of stats.db.
 */
public final class StatsContract {

    public static final String AUTHORITY = "com.cyviren.compass.stats";

    private StatsContract() {
    }

    /** Counted user actions: op, count, source, other0..other6, op_time. */
    public static final class Behavior {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/behavior");
    }

    /** Monitor entries: source and other0. */
    public static final class Monitor {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/monitor");
    }
}
