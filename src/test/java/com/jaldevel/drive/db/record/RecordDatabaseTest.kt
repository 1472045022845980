package com.jaldevel.drive.db.record

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.jaldevel.drive.db.cloudfile.CloudFileDatabaseSchema
import com.jaldevel.drive.db.record.contract.FileLibraryNotifier
import com.jaldevel.drive.db.record.contract.Record
import com.jaldevel.drive.db.record.contract.RecentUploadContract
import com.jaldevel.drive.db.record.contract.RecordFilesColumns
import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.jaldevel.drive.db.record.contract.RecordNotifier
import com.jaldevel.drive.db.record.upgrade.RecordTablesUpgrade
import com.jaldevel.drive.db.record.upgrade.VideoDurationUpgrade
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.jaldevel.drive.db.record.media.FileLibraryNotifier as MediaRecords

@RunWith(RobolectricTestRunner::class)
class RecordDatabaseTest {

    private fun columns(db: SQLiteDatabase, table: String): Set<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
        }

    private fun newCloudFileDb(): SQLiteDatabase =
        SQLiteDatabase.create(null).also { CloudFileDatabaseSchema().onCreate(it) }

    @Test
    fun createdAndUpgradedRecordTablesHaveTheContractColumns() {
        val created = newCloudFileDb().also { RecordDatabase().onCreate(it) }
        val upgraded = newCloudFileDb().also {
            RecordTablesUpgrade().migrate(it)
            VideoDurationUpgrade().migrate(it)
        }
        val recordColumns = setOf(
            RecordNotifier.RECORD_ID_COLUMN, RecordNotifier.RECORD_TYPE_COLUMN,
            RecordNotifier.DEVICE_NAME_COLUMN, RecordNotifier.CREATE_TIME_COLUMN
        ).map { it.toString() }.toSet()
        val fileColumns = setOf(
            RecordFilesNotifier.RECORD_ID_COLUMN, RecordFilesNotifier.FILE_ID_COLUMN,
            RecordFilesNotifier.LAST_REMOTE_SYNC, RecordFilesNotifier.SUCCESS_STATUS,
            RecordFilesNotifier.CREATE_TIME_COLUMN
        ).map { it.toString() }.toSet()
        for (db in listOf(created, upgraded)) {
            assertEquals(recordColumns, columns(db, "record"))
            assertEquals(fileColumns, columns(db, "record_files"))
        }
    }

    @Test
    fun recordFilesViewJoinsTheRecordItsFilesAndTheirCloudFile() {
        val db = newCloudFileDb().also { RecordDatabase().onCreate(it) }
        db.insert("cachefilelist", null, ContentValues().apply {
            put("fid", "77"); put("server_path", "/movies/a.mp4"); put("file_name", "a.mp4")
            put("isdir", 0); put("file_category", 1)
        })
        db.insert("record", null, ContentValues().apply {
            put(Record.opIdColumn().toString(), 5L); put(Record.opTypeColumn().toString(), 1)
            put(Record.dateColumn().toString(), 20261215); put(Record.mTimeColumn().toString(), 1000L)
        })
        val media = MediaRecords.mediaRecordContract
        db.insert("record_files", null, ContentValues().apply {
            put(media.recordIdColumn().toString(), 5L); put(media.fsIdColumn().toString(), "77")
            put(media.recordTimeColumn().toString(), 900L); put(media.curPositionColumn().toString(), 30)
            put(media.durationColumn().toString(), 120)
        })
        // a record whose file isn't in the cloud file list doesn't show
        db.insert("record_files", null, ContentValues().apply {
            put(media.recordIdColumn().toString(), 5L); put(media.fsIdColumn().toString(), "78")
        })

        db.rawQuery("SELECT * FROM v_record_files", null).use { c ->
            assertEquals(1, c.count)
            c.moveToFirst()
            fun text(column: Any) = c.getString(c.getColumnIndexOrThrow(column.toString()))
            assertEquals("77", text(FileLibraryNotifier.FileColumns.fsId()))
            assertEquals("120", text(FileLibraryNotifier.columns.durationColumn()))
            assertEquals("1000", text(FileLibraryNotifier.columns.timeColumn()))
            assertEquals("900", text(RecordFilesColumns.INSTANCE.fileRecordTimeColumn()))
            assertEquals("1", text(RecordFilesColumns.INSTANCE.mediaTypeColumn()))
            assertEquals("/movies/a.mp4", text(RecentUploadContract.UploadColumns.uploadPath()))
            assertEquals("30", text(media.curPositionColumn()))
        }
    }
}
