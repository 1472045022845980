package com.jaldevel.drive.kernel.architecture.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Null-safe checks on databases and rows. */
public final class DbUtils {

    private DbUtils() {
    }

    public static boolean isOpen(SQLiteDatabase db) {
        return db != null && db.isOpen();
    }

    public static boolean isDatabaseReady(SQLiteDatabase db) {
        return isOpen(db) && !db.isReadOnly();
    }

    public static boolean isEmpty(ContentValues values) {
        return values == null || values.size() == 0;
    }
}
