/*
 * Turns the current row of a cursor into a new CloudFile, using column indexes resolved beforehand
 * by CloudFileColumnIndexes. Each field is copied only when its column exists, so a cursor with
 * fewer columns still yields a CloudFile whose other fields keep their defaults. The reader holds
 * no row position: the caller moves the cursor and calls parseCloudFile once per row. The indexes
 * must come from a cursor with the same columns.
 */
package com.cyviren.compass.ui.preview.video;

import android.database.Cursor;
import android.text.TextUtils;

import com.jaldevel.drive.cloudfile.io.model.CloudFile;

public class CloudFileCursorReader {
    private CloudFileColumnIndexes columns;

    public CloudFileCursorReader(CloudFileColumnIndexes cursor) {
        columns = cursor;
    }

    private void fillCloudFile(Cursor cursor, CloudFile cloudFile) {
        if (columns.getFileNameIndex() >= 0) {
            cloudFile.filename = cursor.getString(columns.getFileNameIndex());
        }
        if (columns.getIsDirIndex() >= 0) {
            cloudFile.isDir = cursor.getInt(columns.getIsDirIndex());
        }
        if (columns.getServerPathIndex() >= 0) {
            cloudFile.path = cursor.getString(columns.getServerPathIndex());
        }

        if (columns.getParentPathIndex() >= 0) {
            // Only the parent's path is known here, so the parent is a CloudFile built from that
            // path alone.
            cloudFile.setParent(new CloudFile(cursor.getString(columns.getParentPathIndex())));
        }

        if (columns.getFileSizeIndex() >= 0) {
            cloudFile.size = cursor.getLong(columns.getFileSizeIndex());
        }

        // fid is text. An empty or null fid is skipped, and a value that is not a decimal long,
        // such as "12a", throws NumberFormatException, which is swallowed so id keeps its default.
        try {
            if (columns.getFidIndex() >= 0) {
                String fid = cursor.getString(columns.getFidIndex());

                if(!TextUtils.isEmpty(fid))
                {
                    cloudFile.id = Long.parseLong(fid);
                }
            }
        } catch (NumberFormatException e) {
        }


        if (columns.getFileCategoryIndex() >= 0) {
            cloudFile.category = cursor.getInt(columns.getFileCategoryIndex());
        }
        if (columns.getFilePropertyIndex() >= 0) {
            cloudFile.property = cursor.getInt(columns.getFilePropertyIndex());
        }
        if (columns.getFileMd5Index() >= 0) {
            cloudFile.md5 = cursor.getString(columns.getFileMd5Index());
        }

        if (columns.getServerCTimeIndex() >= 0) {
            cloudFile.serverCTime = cursor.getLong(columns.getServerCTimeIndex());
        }
        if (columns.getServerMTimeIndex() >= 0) {
            cloudFile.serverMTime = cursor.getLong(columns.getServerMTimeIndex());
        }
        if (columns.getLocalCTimeIndex() >= 0) {
            cloudFile.localCTime = cursor.getLong(columns.getLocalCTimeIndex());
        }
        if (columns.getLocalMTimeIndex() >= 0) {
            cloudFile.localMTime = cursor.getLong(columns.getLocalMTimeIndex());
        }

        int isCollectionIndex = columns.getIsCollectionIndex();
        // Unlike the other fields, the collection flag is always assigned: false when the column
        // is missing or holds any value but 1.
        cloudFile.setIsCollectionFile(isCollectionIndex >= 0 && cursor.getInt(isCollectionIndex) == 1);
        int fromTypeIndex = columns.getFromTypeIndex();

        if(fromTypeIndex >= 0) {
            cloudFile.fromType = cursor.getInt(fromTypeIndex);
        }
    }

    public CloudFile parseCloudFile(Cursor cursor) {
        CloudFile cloudFile = new CloudFile();
        fillCloudFile(cursor, cloudFile);
        return cloudFile;
    }
}
