package com.cyviren.compass.transfer.transmitter.ratecaculator.impl;

import com.cyviren.compass.transfer.transmitter.ratecaculator.IRateCalculator;

/**
 * Rate of a transfer sent as several blocks side by side: the bytes that the blocks report
 * between two commits add up, over the longest time that one of them took.
 */
public class RateCalculatorBlock implements IRateCalculator {

    private long windowBytes;
    private long windowTime;
    private long committedRate;
    private long committedAt;

    @Override
    public synchronized void commit() {
        committedRate = RateCalculatorDefault.perSecond(windowBytes, windowTime);
        committedAt = System.currentTimeMillis();
        windowBytes = 0;
        windowTime = 0;
    }

    @Override
    public synchronized long getCurrentRate(long time) {
        return committedAt == 0 || time < committedAt ? 0 : committedRate;
    }

    @Override
    public synchronized long calculateRate(long hasSend, long useTime) {
        windowBytes += Math.max(hasSend, 0);
        windowTime = Math.max(windowTime, useTime);
        return RateCalculatorDefault.perSecond(windowBytes, windowTime);
    }

    @Override
    public synchronized void reset() {
        windowBytes = 0;
        windowTime = 0;
        committedRate = 0;
        committedAt = 0;
    }

    @Override
    public synchronized long calculateSpeed(long hasSend, long useTime) {
        return RateCalculatorDefault.perSecond(hasSend, useTime);
    }
}
