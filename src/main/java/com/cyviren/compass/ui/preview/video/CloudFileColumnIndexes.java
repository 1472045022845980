/*
 * Resolves the index of each cloud-file column by name, once per cursor, and keeps it so rows can
 * later be read by position. CloudFileCursorReader reads these getters to fill a CloudFile. An
 * index is -1 when the cursor lacks that column, as Cursor.getColumnIndex reports, and the reader
 * skips such columns. Indexes belong to one set of columns, so a cursor with different columns
 * needs a new instance.
 */
package com.cyviren.compass.ui.preview.video;

import android.database.Cursor;

public class CloudFileColumnIndexes {
    /**
     * Each index starts at -1, the same value getColumnIndex gives for a missing column, so an
     * unset column and an absent one look alike.
     */
    private int fileCategoryIndex = -1;
    private int isDirIndex = -1;
    private int serverPathIndex = -1;
    private int parentPathIndex = -1;
    private int fileSizeIndex = -1;
    private int fidIndex = -1;
    private int filePropertyIndex = -1;
    private int serverCTimeIndex = -1;
    private int fileMd5Index = -1;
    private int serverMTimeIndex = -1;
    private int serverMTimeIndex2 = -1;
    private int localCTimeIndex = -1;
    private int localMTimeIndex = -1;
    private int isCollectionIndex = -1;
    private int fromTypeIndex = -1;

    public CloudFileColumnIndexes(Cursor cursor) {
        bindColumns(cursor);
    }



    public static CloudFileColumnIndexes fromCursor(Cursor cursor) {
        return new CloudFileColumnIndexes(cursor);
    }

    /**
     * Five fields store a column other than the one their name suggests: fileCategoryIndex holds
     * file_name, filePropertyIndex file_category, serverCTimeIndex file_property, serverMTimeIndex
     * server_ctime and serverMTimeIndex2 server_mtime. Each getter returns the index of the column
     * its own name describes, so read through the getters, not the fields.
     */
    private void bindColumns(Cursor cursor) {
        fileCategoryIndex = cursor.getColumnIndex("file_name");
        isDirIndex = cursor.getColumnIndex("isdir");
        serverPathIndex = cursor.getColumnIndex("server_path");
        parentPathIndex = cursor.getColumnIndex("parent_path");
        fileSizeIndex = cursor.getColumnIndex("file_size");
        fidIndex = cursor.getColumnIndex("fid");
        filePropertyIndex = cursor.getColumnIndex("file_category");
        serverCTimeIndex = cursor.getColumnIndex("file_property");
        fileMd5Index = cursor.getColumnIndex("file_md5");
        serverMTimeIndex = cursor.getColumnIndex("server_ctime");
        serverMTimeIndex2 = cursor.getColumnIndex("server_mtime");
        localCTimeIndex = cursor.getColumnIndex("client_ctime");
        localMTimeIndex = cursor.getColumnIndex("client_mtime");
        cursor.getColumnIndex("is_my_shared_root_directory");
        isCollectionIndex = cursor.getColumnIndex("file_is_collection");
        fromTypeIndex = cursor.getColumnIndex("from_type");
    }

    public int getFileCategoryIndex() {
        return filePropertyIndex;
    }

    public int getLocalCTimeIndex() {
        return localCTimeIndex;
    }

    public int getLocalMTimeIndex() {
        return localMTimeIndex;
    }

    public int getFidIndex() {
        return fidIndex;
    }
    public int getIsCollectionIndex(){
        return  isCollectionIndex;
    }

    public int getFileNameIndex() {
        return fileCategoryIndex;
    }

    public int getFilePropertyIndex() {
        return serverCTimeIndex;
    }

    public int getServerCTimeIndex() {
        return serverMTimeIndex;
    }

    public int getFileMd5Index() {
        return fileMd5Index;
    }

    public int getServerMTimeIndex() {
        return serverMTimeIndex2;
    }

    public int getFileSizeIndex() {
        return fileSizeIndex;
    }

    public int getFromTypeIndex() {
        return fromTypeIndex;
    }



    public int getIsDirIndex() {
        return isDirIndex;
    }

    public int getParentPathIndex() {
        return parentPathIndex;
    }

    public int getServerPathIndex() {
        return serverPathIndex;
    }
}
