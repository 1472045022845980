package com.jaldevel.drive.base.imageloader;

import androidx.annotation.NonNull;

/**
 * Image bytes already in memory, with the key Glide caches their decoded result under
 * (JaldevelCustomByteArrayLoader).
 */
public class CacheableBytesModel {

    @NonNull
    private final byte[] bytes;

    @NonNull
    private final String cacheKey;

    public CacheableBytesModel(@NonNull byte[] bytes, @NonNull String cacheKey) {
        this.bytes = bytes;
        this.cacheKey = cacheKey;
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }

    @NonNull
    public String getCacheKey() {
        return cacheKey;
    }
}
