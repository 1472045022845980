package com.cyviren.compass.base.imageloader;

/**
 * The thumbnail sizes that the app asks the thumbnail server for: square sizes by edge length
 * (48...300 px), the full-screen size with its 64 px preload, and the 1600 px maximum.
 */
public enum ThumbnailSizeType {
    THUMBNAIL_SIZE_48,
    THUMBNAIL_SIZE_64,
    THUMBNAIL_SIZE_96,
    THUMBNAIL_SIZE_144,
    THUMBNAIL_SIZE_200,
    THUMBNAIL_SIZE_300,
    THUMBNAIL_FULL_SCREEN_SIZE,
    THUMBNAIL_FULL_PRELOAD_SIZE_64,
    THUMBNAIL_MAX_SIZE_1600
}
