/*
 * Opens webcache.db at schema version 1. It creates the web cache table when the file is first
 * made and tries to turn on write-ahead logging each time the database is opened.
 */
package com.cyviren.compass.business.core.webcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

final class WebCacheOpenHelper extends SQLiteOpenHelper {

    private Context context;

    WebCacheOpenHelper(Context context) {
        super(context, "webcache.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WebCacheContract.table.create(db);
    }

    @Override
    public void onOpen(SQLiteDatabase tx) {
        super.onOpen(tx);
        try {
            // A SQLiteException here is caught and dropped, so the database still opens in its
            // existing journal mode.
            tx.enableWriteAheadLogging();
        } catch (SQLiteException e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase tx, int oldVersion, int newVersion) {
    }

    /**
     * The empty override keeps the stored schema when a lower version is requested;
     * SQLiteOpenHelper's default would throw.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
