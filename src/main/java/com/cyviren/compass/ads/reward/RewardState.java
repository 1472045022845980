/*
 * Keeps one static rewarded flag for the whole process; it is false until setRewarded changes it.
 */
package com.cyviren.compass.ads.reward;

public final class RewardState {
    private static boolean rewarded = false;

    public static final boolean isRewarded() {
        return rewarded;
    }

    public static final void setRewarded(boolean value) {
        rewarded = value;
    }
}
