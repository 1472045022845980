package com.jaldevel.drive.base.imageloader;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * A local Uri with the key Glide caches its result under (JaldevelCustomLocalUriLoader), so one
 * image keeps its cache entry when its Uri changes.
 */
public class UriModel {

    @NonNull
    private final Uri uri;

    @NonNull
    private final String cacheKey;

    public UriModel(@NonNull Uri uri, @NonNull String cacheKey) {
        this.uri = uri;
        this.cacheKey = cacheKey;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    @NonNull
    public String getCacheKey() {
        return cacheKey;
    }
}
