package com.valnetec.drive.business.core.webcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.business.core.webcache.WebCacheContract;

/** The one database, "core_webcache.db", holding the web cache table that the provider serves. */
final class WebCacheDatabaseHelper extends SQLiteOpenHelper {

    WebCacheDatabaseHelper(Context context) {
        super(context, "core_webcache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WebCacheContract.table.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
