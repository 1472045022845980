package com.cyviren.compass.base.imageloader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows whose thumbnails are to be preloaded: a content query whose first column is the
 * file's path, a server path or, with {@code localFile}, a local file path.
 */
public class ThumbnailQuery {

    private final Uri uri;
    private final String sortOrder;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final boolean localFile;

    public ThumbnailQuery(Uri uri, String sortOrder, String[] projection, String selection,
                          String[] selectionArgs, boolean localFile) {
        this.uri = uri;
        this.sortOrder = sortOrder;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.localFile = localFile;
    }

    public boolean isLocalFile() {
        return localFile;
    }

    /** The paths that the query gives, in its order; empty when it fails. */
    public List<String> queryPaths(Context context) {
        List<String> paths = new ArrayList<>();
        if (context == null || uri == null) {
            return paths;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection,
                selectionArgs, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && !path.isEmpty()) {
                    paths.add(path);
                }
            }
        } catch (RuntimeException e) {
            paths.clear();
        }
        return paths;
    }
}
