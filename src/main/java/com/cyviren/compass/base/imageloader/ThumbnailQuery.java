package com.cyviren.compass.base.imageloader;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * The rows whose thumbnails to preload: a content query (uri, projection, selection, sort order,
 * which may carry a LIMIT) whose first column holds the files' remote paths.
 */
public class ThumbnailQuery {
    public final Uri uri;
    @Nullable
    public final String sortOrder;
    @Nullable
    public final String[] projection;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] selectionArgs;
    /** True when the second column holds the files' md5. */
    public final boolean withMd5;

    public ThumbnailQuery(Uri uri, @Nullable String sortOrder, @Nullable String[] projection,
                          @Nullable String selection, @Nullable String[] selectionArgs,
                          boolean withMd5) {
        this.uri = uri;
        this.sortOrder = sortOrder;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.withMd5 = withMd5;
    }
}
