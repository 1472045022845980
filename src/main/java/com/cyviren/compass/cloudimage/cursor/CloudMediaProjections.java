package com.cyviren.compass.cloudimage.cursor;

import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;

import org.jetbrains.annotations.NotNull;

/**
 * Each call builds a new array, so a caller may change the result without affecting any other
 * caller.
 */
public final class CloudMediaProjections {

    @NotNull
    public static final String[] getCloudProjection() {
        // This order becomes the column order of the resulting cursor. Code that reads columns by
        // index depends on it, so reordering or inserting entries shifts those indexes.
        return new String[]{
                CloudMediaContract.ID.toString(),
                CloudMediaContract.FILE_NAME.toString(),
                CloudMediaContract.MD5.toString(),
                CloudMediaContract.FID.toString(),
                CloudMediaContract.SIZE.toString(),
                CloudMediaContract.SERVER_PATH.toString(),
                CloudMediaContract.LOCAL_CTIME.toString(),
                CloudMediaContract.SERVER_MTIME.toString(),
                CloudMediaContract.SERVER_CTIME.toString(),
                CloudMediaContract.CATEGORY.toString(),
                CloudMediaContract.IS_DIR.toString(),
                CloudMediaContract.DATE_TAKEN.toString(),
                CloudMediaContract.WIDTH.toString(),
                CloudMediaContract.HEIGHT.toString(),
                CloudMediaContract.DURATION.toString(),
                CloudMediaContract.THUMBNAIL_URL.toString(),
                CloudMediaContract.LOCAL_MTIME.toString(),
                CloudMediaContract.LATITUDE.toString(),
                CloudMediaContract.LONGITUDE.toString(),
        };
    }

    /**
     * Local rows use LocalMediaContract columns, a separate set from the cloud ones, and are not
     * interchangeable with getCloudProjection().
     */
    @NotNull
    public static final String[] getLocalProjection() {
        return new String[]{
                LocalMediaContract.ID.toString(),
                LocalMediaContract.PATH.toString(),
                LocalMediaContract.FILE_NAME.toString(),
                LocalMediaContract.SIZE.toString(),
                LocalMediaContract.MIME_TYPE.toString(),
                LocalMediaContract.LONGITUDE.toString(),
                LocalMediaContract.LATITUDE.toString(),
                LocalMediaContract.HEIGHT.toString(),
                LocalMediaContract.WIDTH.toString(),
                LocalMediaContract.DATE_MODIFIED.toString(),
                LocalMediaContract.DATE_ADDED.toString(),
                LocalMediaContract.DATE_TAKEN.toString(),
                LocalMediaContract.DURATION.toString(),
                LocalMediaContract.SIZE.toString(),
                LocalMediaContract.MEDIA_TYPE.toString(),
                LocalMediaContract.BUCKET_ID.toString()
        };
    }

}
