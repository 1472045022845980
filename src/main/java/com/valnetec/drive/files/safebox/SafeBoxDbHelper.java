package com.valnetec.drive.files.safebox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldevel.drive.files.safebox.SafeBoxFileDTOContract;

/** One database per shard, "<shard>_files_safebox.db", holding the safe box file table. */
final class SafeBoxDbHelper extends SQLiteOpenHelper {

    SafeBoxDbHelper(Context context, String shardName) {
        super(context, shardName + "_files_safebox.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SafeBoxFileDTOContract.safeBoxTable.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
