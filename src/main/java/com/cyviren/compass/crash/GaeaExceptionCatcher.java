/*
 * Sends caught throwables to the crash reporter outside debug builds when the crash config allows
 * it, and otherwise rethrows them; it also logs wild-thread starts and reads its own enable flag
 * reflectively.
 */
package com.cyviren.compass.crash;

import androidx.annotation.Keep;

import com.jaldevel.drive.kernel.config.debug.DebugConfig;
import com.cyviren.compass.statistics.StatisticsLogForMutilFields;

import java.lang.reflect.Field;

/**
 * Crash 上报
 *
 */
@Keep
public class GaeaExceptionCatcher {
    /**
     * Read reflectively by isGaeaTransformInit through GAEA_FLAG_NAME, so renaming it makes that
     * check return false.
     */
    public static final boolean GAEA_ENABLE = true;
    private static final String GAEA_FLAG_NAME = "GAEA_ENABLE";

    /**
     * 上报错误日志
     *
     * @param e 错误日志
     * 非上报时原异常照常抛出（不声明受检异常，Java 调用方无需再捕获）
     */

    public static void handler(Throwable e) {
        if(!DebugConfig.isDebug() && CrashCatcherConfig.get().isGaeaOpen()) {
            CrashReporter.report("gaea", e);
        } else {
            // In debug builds, or with reporting off, the throwable propagates to the caller
            // unchanged.
            GaeaExceptionCatcher.<RuntimeException>rethrow(e);
        }
    }

    /**
     * T is erased at runtime, so the cast never fails and checked exceptions escape without being
     * declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable e) throws T {
        throw (T) e;
    }

    public static void handlerWildThread(Object defaultUE) {
        try {
            if (!CrashCatcherConfig.get().isWildThreadStaOpen()) {
                return;
            }
            String message = "thread:" + defaultUE;
            StatisticsLogForMutilFields.getInstance().logEvent("jaldevel_wild_thread_start", new String[]{String.valueOf(defaultUE)});
        } catch (Throwable e) {
            // ignore
        }
    }

    public static boolean isGaeaTransformInit() {
        try {
            Field field = GaeaExceptionCatcher.class.getDeclaredField(GAEA_FLAG_NAME);
            return field.getBoolean(null);
        } catch (Exception e) {
            return false;
        }
    }

}
