/*
 * Carries video preload and cache settings read from JSON as raw numbers. The two enable fields
 * are ints, not booleans, so callers decide which values count as on.
 */
package com.cyviren.compass.business.core.domain.job.server.response;

import com.google.gson.annotations.SerializedName;

public final class VideoCacheConfig extends NodeInfo {
    @SerializedName("enable_preload_video")
    private int enablePreloadVideo;
    @SerializedName("enable_cache_video_when_play")
    private int enableCacheVideoWhenPlay;
    @SerializedName("per_load_size")
    private int perLoadSize;
    /**
     * Held as a long, unlike the three int fields; a missing key leaves any of the four at 0.
     */
    @SerializedName("max_cache_size")
    private long maxCacheSize;

    public final int getEnableCacheVideoWhenPlay() {
        return this.enableCacheVideoWhenPlay;
    }

    public final int getEnablePreloadVideo() {
        return this.enablePreloadVideo;
    }

    public final long getMaxCacheSize() {
        return this.maxCacheSize;
    }

    public final int getPerLoadSize() {
        return this.perLoadSize;
    }
}
