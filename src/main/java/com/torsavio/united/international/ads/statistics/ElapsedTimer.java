package com.torsavio.united.international.ads.statistics;

/**
 * Record time since 'start'
 */
public final class ElapsedTimer {

    private long startTime = -1L;
    private boolean paused;

    /**
    *record time since 'start'
     *
     * @return the duration from "start" (or [reset]ed) to [takeElapsed], or -1 if already taken
    */
    public final long takeElapsed() {
        // Only the first call after each reset returns a duration; later calls return -1 until
        // reset runs again.
        if (this.paused) {
            return -1L;
        }

        this.paused = true;
        return System.currentTimeMillis() - this.startTime;
    }

    /**
    * reset record time.
    */
    public final void reset() {
        paused = false;
        startTime = System.currentTimeMillis();
    }

}
