package com.torsavio.united.video.preload.cache.coco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.united.video.preload.cache.jaldevel.CacheContract;

/** The one database, "coco_video_preload_cache.db", holding the cache table that the provider serves. */
final class CacheDatabaseHelper extends SQLiteOpenHelper {

    CacheDatabaseHelper(Context context) {
        super(context, "coco_video_preload_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CacheContract.TABLE.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
