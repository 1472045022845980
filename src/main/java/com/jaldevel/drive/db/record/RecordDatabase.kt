/*
 * Defines the record schema: a record table, a record_files table linking a record id to file ids,
 * and a v_record_files view joining both to cached file rows. onCreate builds the two tables
 * before the view that selects from them, and getMigration picks an upgrade object for schema
 * versions 43 and 44. The companion Table and View objects supply, through toString(), the names
 * used here and by RecordProvider.
 */
package com.jaldevel.drive.db.record

import android.database.sqlite.SQLiteDatabase
import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.jaldevel.drive.db.record.contract.RecordNotifier
import com.jaldevel.drive.db.record.upgrade.RecordTablesUpgrade
import com.jaldevel.drive.db.record.upgrade.VideoDurationUpgrade
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable
import com.jaldevel.drive.kernel.architecture.db.Migration
import com.torsavio.kotlin.database.Table
import com.torsavio.kotlin.database.View
import com.torsavio.kotlin.extension.Tag

@Tag("RecordDatabase")
class RecordDatabase : IDatabaseOpenable {
    companion object {
        val recordTable: Table = Table("record")

        val recordFilesTable: Table = Table("record_files")

        val recordFilesView: View = View("v_record_files")
    }

    /**
     * Only 43 and 44 have a step here; any other old version gets null.
     */
    override fun getMigration(oldVersion: Int): Migration? {
        return when (oldVersion) {
            43 -> {
                RecordTablesUpgrade()
            }
            44 -> {
                VideoDurationUpgrade()
            }
            else -> null
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        createRecordTable(db, recordTable.toString())
        createRecordFilesTable(db, recordFilesTable.toString())
        createRecordFilesView(db, recordFilesView.toString())
    }

    private fun createRecordTable(db: SQLiteDatabase, tableName: String) {
        // The record id is BIGINT PRIMARY KEY, not INTEGER PRIMARY KEY, so it is not SQLite's
        // rowid and an insert returns the rowid rather than this id.
        db.execSQL(
            "CREATE TABLE " + tableName + " (" +
                    RecordNotifier.RECORD_ID_COLUMN + " BIGINT PRIMARY KEY ," +
                    RecordNotifier.RECORD_TYPE_COLUMN + " INTEGER NOT NULL," +
                    RecordNotifier.DEVICE_NAME_COLUMN + " INTEGER NOT NULL," +
                    RecordNotifier.CREATE_TIME_COLUMN +
                    " BIGINT NOT NULL ON CONFLICT REPLACE)"
        )
    }

    private fun createRecordFilesTable(db: SQLiteDatabase, tableName: String) {
        // The (record id, file id) key carries ON CONFLICT REPLACE, so adding an existing pair
        // replaces the old row unless the statement names its own conflict algorithm.
        db.execSQL(
            "CREATE TABLE " + tableName + " (" +
                    RecordFilesNotifier.RECORD_ID_COLUMN + " BIGINT NOT NULL," +
                    RecordFilesNotifier.FILE_ID_COLUMN + " TEXT NOT NULL," +
                    RecordFilesNotifier.LAST_REMOTE_SYNC + " INTEGER," +
                    RecordFilesNotifier.SUCCESS_STATUS + " INTEGER," +
                    RecordFilesNotifier.CREATE_TIME_COLUMN + " BIGINT , " +
                    "PRIMARY KEY ( " + RecordFilesNotifier.RECORD_ID_COLUMN + "," +
                    RecordFilesNotifier.FILE_ID_COLUMN + " ) ON CONFLICT REPLACE)"
        )
    }

    private fun createRecordFilesView(db: SQLiteDatabase, viewName: String) {
        // The left joins keep every record, but WHERE f.fid IS NOT NULL then drops rows whose file
        // is missing from cachefilelist or is a directory, and records with no files at all.
        db.execSQL(
            "CREATE VIEW IF NOT EXISTS " + viewName +
                    " AS SELECT * FROM $recordTable" +
                    " as r left join $recordFilesTable as rf" +
                    " on r." + RecordNotifier.RECORD_ID_COLUMN +
                    " = rf." + RecordFilesNotifier.RECORD_ID_COLUMN +
                    " left join ( select * from cachefilelist where isdir = 0 ) as f " +
                    "on rf." + RecordFilesNotifier.FILE_ID_COLUMN + " = f.fid " +
                    "WHERE f.fid IS NOT NULL"
        )
    }
}
