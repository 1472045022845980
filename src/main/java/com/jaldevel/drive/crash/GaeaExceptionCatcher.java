/*
 * Routes caught exceptions and thread-start events according to runtime config. handler rethrows
 * in debug builds or when the config turns it off, and otherwise reports the throwable.
 * handlerWildThread only logs a statistics event.
 */
package com.jaldevel.drive.crash;

import com.jaldevel.drive.kernel.architecture.debug.DebugLog;
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields;

import java.lang.reflect.Field;

public class GaeaExceptionCatcher {

    public static final boolean GAEA_ENABLE = true;

    private static final String GAEA_FLAG_NAME = "GAEA_ENABLE";

    public static void handler(Throwable e) throws Throwable {

        // Both checks run before reporting, so in a debug build the exception always reaches the
        // caller.
        if (DebugLog.isDebug() || !CrashCatcherConfig.get().isGaeaOpen()) {
            throw e;
        }

        CrashReporter.report("gaea", e);
    }


    public static void handlerWildThread(Object thread) {
        // The whole body sits inside the try, so a failing config lookup or logger is only logged
        // and this method never throws to its caller.
        try {
            if (!CrashCatcherConfig.get().isWildThreadStaOpen()) {
                return;
            }

            DebugLog.d("GaeaExceptionCatcher", "thread:" + thread);
            JaldevelStatisticsLogForMutilFields.getInstance()
                    .logEvent("jaldevel_wild_thread_start", String.valueOf(thread));
        } catch (Throwable e) {
            DebugLog.d("GaeaExceptionCatcher", "thread exception", e);
        }
    }

    public static boolean isGaeaTransformInit() {
        try {
            Class cls = GaeaExceptionCatcher.class;
            // Reads GAEA_ENABLE through reflection; a missing field or any other lookup failure
            // returns false.
            Field field = cls.getDeclaredField(GAEA_FLAG_NAME);
            return field.getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }
}
