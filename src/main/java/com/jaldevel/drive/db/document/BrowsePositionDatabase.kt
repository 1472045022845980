/*
 * Creates the file_browse_position table on first open, storing a position string per file path;
 * getMigration returns null for every old version, so no upgrade step is defined.
 */
package com.jaldevel.drive.db.document

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.jaldevel.drive.kernel.architecture.db.IDatabaseOpenable
import com.jaldevel.drive.kernel.architecture.db.Migration

class BrowsePositionDatabase(context: Context) : IDatabaseOpenable {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.run {
            createBrowsePositionTable(this)
        }
    }

    override fun getMigration(oldVersion: Int): Migration? = null

    fun createBrowsePositionTable(db: SQLiteDatabase) {
        // UNIQUE(file_path) ON CONFLICT REPLACE means writing a path that already exists deletes
        // the old row first.
        val sql = "CREATE TABLE file_browse_position (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "file_position TEXT, " +
                "file_path TEXT, UNIQUE(file_path) ON CONFLICT REPLACE)"
        db.execSQL(sql)
    }
}
