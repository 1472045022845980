package com.valnetec.drive.business.core.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldevel.drive.business.core.config.model.ActivityBannerContract;
import com.jaldevel.drive.business.core.config.model.ConfigVersionContract;

/** One database per shard, "<shard>_config.db", holding the tables that the provider serves. */
final class ConfigDatabaseHelper extends SQLiteOpenHelper {

    ConfigDatabaseHelper(Context context, String shardName) {
        super(context, shardName + "_core_config.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigVersionContract.configVersionTable.create(db);
        ActivityBannerContract.activityBannerTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
