/*
 * Exposes two fixed type tags, "video" and "shorts", through static getters; both are constant
 * strings that never change.
 */
package com.cyviren.compass.shareresource.viewmodel;

import org.jetbrains.annotations.NotNull;

public final class ShareResourceTypes {
    @NotNull
    private static final String videoType = "video";
    @NotNull
    private static final String shortsType = "shorts";

    @NotNull
    public static final String getShortsType() {
        return shortsType;
    }

    @NotNull
    public static final String getVideoType() {
        return videoType;
    }
}
