/*
 * Migration that creates the record table, the record_files table and the v_record_files view
 * joining them to cachefilelist. migrate does nothing for a null database and otherwise runs the
 * three statements in order, tables before the view that reads them.
 */
package com.jaldevel.drive.db.record.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.jaldevel.drive.kernel.architecture.db.Migration;

import org.jetbrains.annotations.Nullable;

/**
 * 增加历史记录相关表和VIEW
 */
public final class RecordTablesUpgrade extends Migration {
    private void createRecordTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE record ("
                + "id BIGINT PRIMARY KEY ,"
                + "type INTEGER NOT NULL,"
                + "date INTEGER NOT NULL,"
                + "c_time_millis BIGINT NOT NULL"
                + " ON CONFLICT REPLACE)");
    }

    private void createRecordFilesTable(SQLiteDatabase database) {
        // The composite key with ON CONFLICT REPLACE means inserting the same record_id and fsid
        // again overwrites the earlier row.
        database.execSQL("CREATE TABLE record_files ("
                + "record_id BIGINT NOT NULL,"
                + "fsid TEXT NOT NULL,"
                + "record_fsid_time_millis BIGINT, "
                + "view_process_second INTEGER, "
                + "PRIMARY KEY ( record_id,fsid ) ON CONFLICT REPLACE)");
    }

    private void createRecordFilesView(SQLiteDatabase database) {
        // Both joins are LEFT, but the WHERE on f.fid drops any row without a matching
        // non-directory cachefilelist entry, so records with no files, or only directories, do not
        // appear.
        database.execSQL("CREATE VIEW IF NOT EXISTS v_record_files AS "
                + "SELECT * FROM record AS r " +
                " LEFT JOIN record_files AS rf ON r.id = rf.record_id " +
                "LEFT JOIN (select * from cachefilelist where isdir = 0) AS f ON rf.fsid = f.fid "
                + "WHERE f.fid IS NOT NULL");
    }

    @Override
    public void migrate(@Nullable SQLiteDatabase database) {
        if (database == null) {
            return;
        }
        createRecordTable(database);
        createRecordFilesTable(database);
        createRecordFilesView(database);
    }
}
