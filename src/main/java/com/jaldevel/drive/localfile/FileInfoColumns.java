package com.jaldevel.drive.localfile;

import android.provider.BaseColumns;

/**
 * Column names of a file info row.
 */
public interface FileInfoColumns extends BaseColumns {
    /**
     * The order fixes the cursor indices. For example, SIZE is always read at index 4.
     */
    String[] PROJECTION = {
            "_id", "FILE_NAME", "FILE_PATH", "IS_DIR", "SIZE"
    };
}
