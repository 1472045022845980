/*
 * Adds the offline_status column to an existing cachefilelist with the same default that onCreate
 * gives it; getMigration returns this step for version 47.
 */
package com.jaldevel.drive.db.cloudfile.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.cloudfile.model.OfflineStatus;
import com.jaldevel.drive.kernel.architecture.db.Migration;

import org.jetbrains.annotations.Nullable;

public final class AddOfflineStatusColumnUpgrade extends Migration {
    @Override // com.jaldevel.drive.kernel.architecture.db.Migration
    public void migrate(@Nullable SQLiteDatabase sQLiteDatabase) {
        // A null database is skipped without error; existing rows read the new column's default.
        if (sQLiteDatabase != null) {
            sQLiteDatabase.execSQL("ALTER TABLE cachefilelist ADD COLUMN offline_status INTEGER DEFAULT " + OfflineStatus.STATUS_DEFAULT.getStatus());
        }
    }
}
