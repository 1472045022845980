/*
 * Carries a minimum and a maximum interval as boxed Longs, so either one reads as null when its
 * JSON key is absent. Nothing here checks that the minimum does not exceed the maximum.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class IntervalConfig extends NodeInfo {
    @SerializedName("min_interval")
    @Nullable
    private Long minInterval;
    @SerializedName("max_interval")
    @Nullable
    private Long maxInterval;

    @Nullable
    public final Long getMaxInterval() {
        return this.maxInterval;
    }

    @Nullable
    public final Long getMinInterval() {
        return this.minInterval;
    }
}
