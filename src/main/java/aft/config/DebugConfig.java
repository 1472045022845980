package aft.config;

/** Whether the aft code runs in debug mode (off unless set). */
public final class DebugConfig {
    private static volatile boolean debug;

    private DebugConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }
}
