package com.cyviren.compass.transfer.transmitter.ratecaculator.impl;

import com.cyviren.compass.transfer.transmitter.ratecaculator.IRateCalculator;

/**
 * Rate of one transfer stream in bytes per second. Mode 0 gives the rate of each measured stretch;
 * mode 1 gives the average since the last reset. A computed rate counts once commit() is called.
 */
public class RateCalculatorDefault implements IRateCalculator {

    private int mode;
    private long totalBytes;
    private long totalTime;
    private long pendingRate;
    private long committedRate;
    private long committedAt;

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public synchronized void commit() {
        committedRate = pendingRate;
        committedAt = System.currentTimeMillis();
    }

    @Override
    public synchronized long getCurrentRate(long time) {
        return committedAt == 0 || time < committedAt ? 0 : committedRate;
    }

    @Override
    public synchronized long calculateRate(long hasSend, long useTime) {
        totalBytes += Math.max(hasSend, 0);
        totalTime += Math.max(useTime, 0);
        pendingRate = mode == 1 ? perSecond(totalBytes, totalTime) : perSecond(hasSend, useTime);
        return pendingRate;
    }

    @Override
    public synchronized void reset() {
        totalBytes = 0;
        totalTime = 0;
        pendingRate = 0;
        committedRate = 0;
        committedAt = 0;
    }

    @Override
    public synchronized long calculateSpeed(long hasSend, long useTime) {
        pendingRate = perSecond(hasSend, useTime);
        return pendingRate;
    }

    static long perSecond(long bytes, long millis) {
        return bytes <= 0 || millis <= 0 ? 0 : bytes * 1000L / millis;
    }
}
