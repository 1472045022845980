/*
 * Opens "international_ads.db" at schema version 2. It creates both cache tables on a fresh
 * install and upgrades older files one version step at a time. Each step from oldVersion + 1 to
 * newVersion runs its case, so upgrading from 1 constructs a StatisticsCacheSchema with the stored
 * context and the open database. Downgrades are ignored, and onOpen turns on write-ahead logging,
 * ignoring a SQLiteException if it is refused.
 */
package com.torsavio.united.international.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torsavio.united.international.ads.cache.AdCacheContract;
import com.torsavio.united.international.ads.cache.StatisticsCacheContract;
import com.torsavio.united.international.ads.cache.StatisticsCacheSchema;

final class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    DatabaseHelper(Context context) {
        super(context, "international_ads.db", null, 2);
        this.context = context;
    }
 
    public void onCreate(SQLiteDatabase db) {
        AdCacheContract.adCacheTable.create(db);
        StatisticsCacheContract.statisticsTable.create(db);
    }
 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(int version = oldVersion + 1;
            version <= newVersion;
           ++version) {
            switch (version) {
                case 2:
                    new StatisticsCacheSchema(this.context, db);
            }
        }
 
    }
 
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
 
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        try {
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignored) {
        }
 
    }
}
