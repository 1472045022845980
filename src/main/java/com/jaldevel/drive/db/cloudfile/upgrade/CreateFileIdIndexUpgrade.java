/*
 * Creates on an existing database the same (fid, isdir) index that onCreate makes; getMigration
 * returns this step for version 43.
 */
package com.jaldevel.drive.db.cloudfile.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;

import org.jetbrains.annotations.Nullable;

public final class CreateFileIdIndexUpgrade extends Migration {
    @Override // com.jaldevel.drive.kernel.architecture.db.Migration
    public void migrate(@Nullable SQLiteDatabase sQLiteDatabase) {
        if (sQLiteDatabase != null) {
            // IF NOT EXISTS makes this a no-op where the index already exists, as on a database
            // built by onCreate.
            sQLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS FILE_ID_FILE_IS_DIRECTORY ON cachefilelist (fid , isdir)");
        }
    }
}
