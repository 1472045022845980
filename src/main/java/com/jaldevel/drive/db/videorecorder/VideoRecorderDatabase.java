/*
 * Creates the single table that holds one row per video name, with position, subtitle and md5
 * columns; onCreate does nothing but run that statement.
 */
package com.jaldevel.drive.db.videorecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable;
import com.jaldevel.drive.kernel.architecture.db.Migration;

public class VideoRecorderDatabase implements IDatabaseOpenable {
    public VideoRecorderDatabase(Context context) {
    }

    @Override
    public Migration getOpenHelper(int i) {
        return null;
    }

    private void createVideoTable(SQLiteDatabase sQLiteDatabase) {
        // UNIQUE(video_name) ON CONFLICT REPLACE means inserting a name already present deletes
        // the old row and stores the new one under a new _id.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS video_recorder_fileinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT,video_name TEXT NOT NULL,video_position INTEGER NOT NULL,video_subtitle_id TEXT,video_subtitle_filepath TEXT,video_subtitle_name TEXT,video_subtitle_displayname TEXT,video_subtitle_adjust INTEGER,video_subtitle_loacl_filepath TEXT,video_md5 TEXT,video_subtitle_callback TEXT,UNIQUE(video_name) ON CONFLICT REPLACE)");
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createVideoTable(database);
    }
}
