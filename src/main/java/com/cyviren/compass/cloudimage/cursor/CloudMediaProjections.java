/*
 * Builds the column-name arrays used as query projections, one for cloud media rows and one for
 * local media rows, with each name taken from a contract constant's toString(). Each getter builds
 * a new array on every call. The two public static fields are each filled once, when the class is
 * initialised, by calling the matching getter, so every reader of a field shares that single
 * array.
 */
package com.cyviren.compass.cloudimage.cursor;

import com.cyviren.compass.cloudimage.model.CloudMediaContract;
import com.cyviren.compass.cloudimage.model.LocalMediaContract;

import org.jetbrains.annotations.NotNull;

/**
 * Only static members, so the class is used without an instance.
 */
public final class CloudMediaProjections {

    /** The same projections for Kotlin callers that read them as properties. */
    public static final String[] cloudProjection = getCloudProjection();
    /**
     * Filled after cloudProjection, in textual order, from its own fresh array; a change made
     * through one field never shows up in the other.
     */
    public static final String[] localProjection = getLocalProjection();

    /**
     * Returns 17 columns, including the server-side path, times and MD5 plus latitude and
     * longitude, none of which the local projection has.
     */
    @NotNull
    public static final String[] getCloudProjection() {
        // Only columns of the cloud_media table. This order becomes the column order of the resulting cursor. Code that reads columns by
        // index depends on it, so reordering or inserting entries shifts those indexes.
        return new String[]{
                CloudMediaContract.ID.toString(),
                CloudMediaContract.FILE_NAME.toString(),
                CloudMediaContract.FILE_MD5.toString(),
                CloudMediaContract.FS_ID.toString(),
                CloudMediaContract.FILE_SIZE.toString(),
                CloudMediaContract.SERVER_PATH.toString(),
                CloudMediaContract.LOCAL_CTIME_SECOND.toString(),
                CloudMediaContract.SERVER_MTIME_SECOND.toString(),
                CloudMediaContract.SERVER_CTIME_SECOND.toString(),
                CloudMediaContract.CATEGORY.toString(),
                CloudMediaContract.DATE_TAKEN.toString(),
                CloudMediaContract.IMAGE_WIDTH.toString(),
                CloudMediaContract.IMAGE_HEIGHT.toString(),
                CloudMediaContract.DURATION.toString(),
                CloudMediaContract.LOCAL_MTIME_SECOND.toString(),
                CloudMediaContract.LATITUDE.toString(),
                CloudMediaContract.LONGITUDE.toString(),
        };
    }

    @NotNull
    public static final String[] getLocalProjection() {
        // Returns 12 columns in an order that differs from the cloud projection: IMAGE_HEIGHT
        // comes before IMAGE_WIDTH here, but after it in the cloud array, and LOCAL_PATH and
        // BUCKET_ID exist only here. Index-based readers written for one projection therefore
        // cannot be reused for the other.
        return new String[]{
                LocalMediaContract.ID.toString(),
                LocalMediaContract.LOCAL_PATH.toString(),
                LocalMediaContract.FILE_NAME.toString(),
                LocalMediaContract.FILE_SIZE.toString(),
                LocalMediaContract.IMAGE_HEIGHT.toString(),
                LocalMediaContract.IMAGE_WIDTH.toString(),
                LocalMediaContract.LOCAL_MTIME_SECOND.toString(),
                LocalMediaContract.LOCAL_CTIME_SECOND.toString(),
                LocalMediaContract.DATE_TAKEN.toString(),
                LocalMediaContract.DURATION.toString(),
                LocalMediaContract.CATEGORY.toString(),
                LocalMediaContract.BUCKET_ID.toString()
        };
    }

}
