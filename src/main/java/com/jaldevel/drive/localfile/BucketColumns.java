package com.jaldevel.drive.localfile;

import android.provider.BaseColumns;

/**
 * Column names of a bucket (folder) row, including up to four cover photos.
 */
public interface BucketColumns extends BaseColumns {
    /**
     * The order fixes the cursor indices: cover n's id is at 4 + 2n and its path at 5 + 2n. For
     * example, COVER_PHOTO_ID_2 is at 8.
     */
    String[] PROJECTION = {
            "_id", "BUCKET_ID", "NAME", "_count", "COVER_PHOTO_ID_0", "COVER_PHOTO_PATH_0", "COVER_PHOTO_ID_1",
            "COVER_PHOTO_PATH_1", "COVER_PHOTO_ID_2", "COVER_PHOTO_PATH_2", "COVER_PHOTO_ID_3",
            "COVER_PHOTO_PATH_3"
    };
}
