/*
 * Opens one SQLite config database per shard, named from the shard name plus "_config.db" (shard
 * "main" gives "main_config.db"), at schema version 4. A new database gets both contract tables
 * from their create calls, while an existing one runs each migration step between its old and new
 * version in order. Write-ahead logging is turned on at every open, and downgrades change nothing.
 */
package com.cyviren.compass.business.core.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.business.core.schema.ActivityBannerSchemaV2;
import com.cyviren.compass.business.core.schema.AppDatabaseSchemaV3;
import com.cyviren.compass.business.core.schema.ConfigVersionSchemaV4;
import com.cyviren.compass.business.core.model.ActivityBannerContract;
import com.cyviren.compass.business.core.model.ConfigVersionContract;

import org.jetbrains.annotations.NotNull;

final class ConfigDbHelper extends SQLiteOpenHelper {

    private Context context;


    ConfigDbHelper(Context context, @NotNull String shardName) {
        // The version 4 passed here is the highest step handled in onUpgrade.
        super(context, shardName + "_config" + ".db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ConfigVersionContract.table.create(db);
        ActivityBannerContract.table.create(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            // A SQLiteException from enabling WAL is swallowed, so the database still opens in its
            // default journal mode.
            db.enableWriteAheadLogging();
        } catch (SQLiteException ignore) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int from = oldVersion;
        int to = newVersion;
        // Pre-increment skips the version already applied: upgrading from 1 to 4 runs cases 2, 3
        // and 4 in that order, while upgrading from 3 runs only case 4.
        while (++from <= to) {
            switch (from) {
                case 2:
                    // Each schema step does its work in its constructor, so the created object is
                    // simply discarded.
                    new ActivityBannerSchemaV2(context, db);
                    break;

                case 3:
                    new AppDatabaseSchemaV3(context, db);
                    break;
                case 4:
                    new ConfigVersionSchemaV4(context, db);
                    break;
                default:
                    break;
            }

        }
    }
}
