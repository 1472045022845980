package com.jaldevel.drive.db.transfer.download.migrations

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadMigrationsTest {

    /** The download tables as they stood before file_name was added. */
    private fun oldDatabase(): SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE download_tasks(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "type INTEGER NOT NULL DEFAULT 0,local_url TEXT NOT NULL,remote_url TEXT NOT NULL," +
            "size INTEGER,state INTEGER NOT NULL,offset_size INTEGER NOT NULL DEFAULT 0," +
            "date BIGINT NOT NULL DEFAULT 0,extra_info_num INTEGER NOT NULL DEFAULT 0,extra_info TEXT," +
            "priority INTEGER NOT NULL DEFAULT 0,transmitter_type TEXT NOT NULL DEFAULT 1," +
            "rate BIGINT NOT NULL DEFAULT 0,p2p_fgid TEXT,is_p2p_task BOOLEAN,is_download_sdk_task BOOLEAN)")
        execSQL("CREATE TABLE deleted_download_tasks(_id INTEGER PRIMARY KEY,local_url TEXT NOT NULL," +
            "transmitter_type TEXT NOT NULL,p2p_fgid TEXT,is_delete_file BOOLEAN NOT NULL DEFAULT 0)")
        execSQL("CREATE TABLE download_task_files(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "server_path TEXT NOT NULL,local_path TEXT NOT NULL,UNIQUE(server_path,local_path) ON CONFLICT REPLACE)")
    }

    @Test
    fun deletingATaskKeepsTheFilesOfAnotherTaskOfTheSameRemoteFile() {
        val steps = listOf(
            listOf(AddFileNameColumnMigration()),
            listOf(AddFileNameColumnMigration(), AddDownloadTypeColumnMigration())
        )
        for (migrations in steps) {
            val db = oldDatabase()
            migrations.forEach { it.migrate(db) }
            // one cloud file downloaded into two folders
            for (local in listOf("/sdcard/a/x.mp4", "/sdcard/b/x.mp4")) {
                db.insert("download_tasks", null, ContentValues().apply {
                    put("local_url", local); put("remote_url", "/x.mp4"); put("state", 110)
                })
                db.insert("download_task_files", null, ContentValues().apply {
                    put("server_path", "/x.mp4"); put("local_path", local)
                })
            }
            db.delete("download_tasks", "local_url=?", arrayOf("/sdcard/a/x.mp4"))
            db.rawQuery("SELECT local_path FROM download_task_files", null).use { c ->
                assertEquals(1, c.count)
                c.moveToFirst()
                assertEquals("/sdcard/b/x.mp4", c.getString(0))
            }
            db.close()
        }
    }
}
