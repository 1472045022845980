/*
 * Adds the from_type column to an existing cachefilelist with the same default that onCreate gives
 * it; getMigration returns this step for version 46.
 */
package com.jaldevel.drive.db.cloudfile.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.db.cloudfile.model.FileFromType;
import com.jaldevel.drive.kernel.architecture.db.Migration;

import org.jetbrains.annotations.Nullable;

public final class AddFromTypeColumnUpgrade extends Migration {
    @Override // com.jaldevel.drive.kernel.architecture.db.Migration
    public void migrate(@Nullable SQLiteDatabase sQLiteDatabase) {
        // A null database is skipped without error; existing rows read the new column's default.
        if (sQLiteDatabase != null) {
            sQLiteDatabase.execSQL("ALTER TABLE cachefilelist ADD COLUMN from_type INTEGER DEFAULT " + FileFromType.TYPE_DEFAULT.getTypeValue());
        }
    }
}
