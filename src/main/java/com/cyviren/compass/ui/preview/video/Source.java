package com.cyviren.compass.ui.preview.video;

import android.content.Context;
import android.net.Uri;

/**
 * A video source that plays the rows of a query, as the transfer list opens its finished videos;
 * VideoSourceBuilder implements it.
 */
public interface Source {
    void openSourceWithParams(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, String path, String fid,
                              String dlink, int sourceType);
}
