/*
 * Schema upgrade step that adds a TEXT op_time column to the behavior table through QueryTable;
 * any exception raised while building or applying the change is caught, so upgrade never throws.
 */
package com.cyviren.compass.stats.storage.db;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.jaldevel.drive.kernel.architecture.db.IVersion;
import com.jaldevel.drive.kernel.architecture.db.QueryTable;

public class OpTimeColumnUpgrade implements IVersion {


    @Override
    public void upgrade(@NonNull SQLiteDatabase database) {
        try {
            QueryTable table = new QueryTable("behavior");
            table.addColumn("op_time", "TEXT");
            table.apply(database);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
