package com.cyviren.compass.stats;

/**
 * The statistics channels; each keeps its own records (see {@link StatsManager}).
 */
public enum StatisticsType {
    NEW, OLD, JSON, MONITOR, SPEED, TRANSMIT, VIDEO
}
