/*
 * Keeps one static flag for the whole process. CloudImageTaskHelper skips queuing diff jobs while
 * the flag reads true.
 */
package com.cyviren.compass.cloudimage.domain.job;

public final class CloudImageDiffState {
    private static boolean isRunning = false;

    public static void setRunning(boolean running) {
        isRunning = running;
    }

    public static boolean getRunning() {
        return isRunning;
    }
}
