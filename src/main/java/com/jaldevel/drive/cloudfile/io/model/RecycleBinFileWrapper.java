package com.jaldevel.drive.cloudfile.io.model;

import android.database.Cursor;

import com.jaldevel.drive.kernel.architecture.db.cursor.ICursorCreator;

/**
 * A row of the recycle bin (recycle_bin_files) as a cloud file: the columns it shares with the cached
 * file list, plus the days left before the file is removed for good.
 */
public class RecycleBinFileWrapper extends CloudFile {

    public static final ICursorCreator<CloudFile> FACTORY = new RecycleBinFileWrapper();

    /** Days left in the recycle bin. */
    public long leftTime;

    @Override
    public CloudFile createFormCursor(Cursor cursor) {
        RecycleBinFileWrapper file = new RecycleBinFileWrapper();
        readFromCursor(cursor, file);
        int index = cursor.getColumnIndex("left_time");
        if (index >= 0) {
            file.leftTime = cursor.getLong(index);
        }
        return file;
    }
}
