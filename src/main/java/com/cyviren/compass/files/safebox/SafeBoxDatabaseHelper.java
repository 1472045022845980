/*
 * Opens one SQLite file per shard, named after the shard with a "_safebox.db" suffix at schema
 * version 1. It creates the safe-box file table when the file is first made, and tries to switch
 * on write-ahead logging each time the database opens.
 */
package com.cyviren.compass.files.safebox;

import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.jetbrains.annotations.NotNull;

final class SafeBoxDatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    SafeBoxDatabaseHelper(Context context, @NotNull String name) {
        super(context, name + "_safebox.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file is first created, so a schema change would not reach
        // existing files through this method.
        SafeBoxFileDTOContract.table.create(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        try {
            // A failure to enable write-ahead logging is ignored, leaving the database in its
            // existing journal mode.
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignored) {
        }
    }
}
