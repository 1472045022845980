package com.valnetec.drive.home.homecard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyviren.compass.home.homecard.domain.ActivityRecordDTOContract;
import com.cyviren.compass.home.homecard.domain.HomeCardDTOContract;
import com.cyviren.compass.home.homecard.domain.OperationEntryContract;

/**
 * One database per shard, "<shard>_home_homecard.db", holding the three tables that the provider
 * serves.
 */
final class ShardDatabaseHelper extends SQLiteOpenHelper {

    ShardDatabaseHelper(Context context, String shardName) {
        super(context, shardName + "_home_homecard.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        HomeCardDTOContract.homeCardTable.create(db);
        ActivityRecordDTOContract.activityRecordTable.create(db);
        OperationEntryContract.operationEntryTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
