/*
 * Opens the SQLite database "video_preload_cache.db" at schema version 1. It creates the cache
 * table from CacheContract the first time the database is made, and turns on write-ahead logging
 * each time a connection opens.
 */
package com.cyviren.compass.video.preload.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.united.video.preload.cache.jaldevel.CacheContract;

final class CacheOpenHelper extends SQLiteOpenHelper {

    private Context context;

    CacheOpenHelper(Context context) {
        super(context, "video_preload_cache.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CacheContract.TABLE.create(db);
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

        // Write-ahead logging lets reads go on while a write is running. If SQLite refuses it, the
        // exception is swallowed, the database keeps its default journal mode and the open still
        // succeeds.
        try {
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignore) {
        }
    }
}
