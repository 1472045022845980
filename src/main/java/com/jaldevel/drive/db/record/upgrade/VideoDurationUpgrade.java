/*
 * Migration that adds a nullable video_duration INTEGER column to record_files, doing nothing for
 * a null database; record_files must already exist or execSQL throws.
 */
package com.jaldevel.drive.db.record.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;

import org.jetbrains.annotations.Nullable;

/**
 * 增加视频时长信息
 */
public final class VideoDurationUpgrade extends Migration {
    @Override
    public void migrate(@Nullable SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        database.execSQL("ALTER TABLE record_files ADD video_duration INTEGER");
    }
}
