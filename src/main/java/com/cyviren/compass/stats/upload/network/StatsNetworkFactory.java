package com.cyviren.compass.stats.upload.network;

/**
 * Picks the network a statistics config sends through; every network type sends through the one
 * {@link StatsNetwork} this build has.
 */
public class StatsNetworkFactory {

    public StatsNetwork create(int networkType) {
        return new StatsNetwork();
    }
}
