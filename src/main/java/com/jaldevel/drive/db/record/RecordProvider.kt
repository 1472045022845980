/*
 * Serves record and record_files data behind two uri paths, record and record/files, registered
 * through registerUris. Each operation maps the matcher code to a target through a QueryBuilder:
 * reads of record/files go to the v_record_files view, while deletes and updates go to the
 * record_files table. Bulk inserts instead build one multi-row INSERT string with an optional OR
 * clause taken from the uri. Notifications made through notifyIfEnabled read the per-thread
 * transaction flag shared with the caller, so that flag must be set on the calling thread for them
 * to be sent.
 */
package com.jaldevel.drive.db.record

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.net.Uri
import android.text.TextUtils
import com.jaldevel.drive.db.cloudfile.contract.CloudFileContract
import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.jaldevel.drive.db.record.contract.RecordNotifier
import com.jaldevel.drive.kernel.architecture.db.DbUtils
import com.jaldevel.drive.kernel.architecture.db.IContentProvider
import com.jaldevel.drive.kernel.architecture.db.IOpenable
import com.jaldevel.drive.kernel.architecture.db.OpenHelper
import com.jaldevel.drive.kernel.architecture.db.QueryBuilder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e

@Tag("RecordProvider")
class RecordProvider(
    private val openable: IOpenable,
    private val threadInTransaction: ThreadLocal<Boolean?>
) : IContentProvider {

    companion object {
        /**
         * These codes come from the class hash code, which can vary between process runs, so they
         * only match within one process.
         */
        private val PROVIDER_ID = RecordProvider::class.java.hashCode()
        private val RECORD_CODE = PROVIDER_ID + 1
        private val RECORD_FILES_CODE = PROVIDER_ID + 2

        fun registerUris(matcher: UriMatcher?, authority: String?) {
            matcher?.addURI(authority, "record", RECORD_CODE)
            matcher?.addURI(
                authority,
                "record/files",
                RECORD_FILES_CODE
            )
        }
    }

    /**
     * Maps a SQLiteDatabase.CONFLICT_* constant to its SQL clause; CONFLICT_NONE (0) or any other
     * value appends nothing, leaving the tables' own ON CONFLICT rules in force. For example, 4
     * (CONFLICT_IGNORE) makes the statement start "INSERT OR IGNORE INTO".
     */
    private fun appendConflictClause(code: Int, builder: StringBuilder) {
        when (code) {
            SQLiteDatabase.CONFLICT_ROLLBACK -> builder.append("OR ROLLBACK ")
            SQLiteDatabase.CONFLICT_ABORT -> builder.append("OR ABORT ")
            SQLiteDatabase.CONFLICT_FAIL -> builder.append("OR FAIL ")
            SQLiteDatabase.CONFLICT_IGNORE -> builder.append("OR IGNORE ")
            SQLiteDatabase.CONFLICT_REPLACE -> builder.append("OR REPLACE ")
        }
    }

    /**
     * Target of deletes and updates: the real tables, never the view. For an unknown code the
     * non-local return makes the whole function return null, so callers then return -1.
     */
    private fun createRecordSqlBuilder(code: Int, uri: Uri?): QueryBuilder? {
        return QueryBuilder().apply {
            when (code) {
                RECORD_CODE -> {
                    table(
                        RecordDatabase.recordTable.toString()
                    )
                }
                RECORD_FILES_CODE -> table(
                    RecordDatabase.recordFilesTable.toString()
                )
                else -> return null
            }
        }
    }

    /**
     * Builds the INSERT for the record_files table; bulkInsert uses it for RECORD_FILES_CODE. Each
     * ContentValues becomes one parenthesised tuple in the listed column order, absent keys become
     * NULL and strings are quoted by appendValueToSql, so two rows give VALUES (...),(...) with a
     * comma only between tuples.
     */
    private fun buildRecordInsertSql(values: Array<out ContentValues>, code: Int): String {
        val builder = StringBuilder()
        builder.append("INSERT ")
        appendConflictClause(code, builder)
        builder.append("INTO ")
        builder.append(RecordDatabase.recordFilesTable)
        builder.append(" (")
        builder.append(RecordFilesNotifier.RECORD_ID_COLUMN)
        builder.append(",")
        builder.append(RecordFilesNotifier.CREATE_TIME_COLUMN)
        builder.append(",")
        builder.append(RecordFilesNotifier.LAST_REMOTE_SYNC)
        builder.append(",")
        builder.append(RecordFilesNotifier.SUCCESS_STATUS)
        builder.append(",")
        builder.append(RecordFilesNotifier.FILE_ID_COLUMN)
        builder.append(") VALUES ")

        val N: Int = values.size
        for (i in 0 until N) {
            builder.append("(")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordFilesNotifier.RECORD_ID_COLUMN.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordFilesNotifier.CREATE_TIME_COLUMN.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordFilesNotifier.LAST_REMOTE_SYNC.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordFilesNotifier.SUCCESS_STATUS.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordFilesNotifier.FILE_ID_COLUMN.toString()))
            builder.append(")")
            if (i != values.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    /**
     * Builds the INSERT for the record table, used for RECORD_CODE; tuples are formed the same way
     * as in buildRecordInsertSql.
     */
    private fun buildRecordFilesInsertSql(
        values: Array<out ContentValues>,
        code: Int
    ): String {
        val builder = StringBuilder()
        builder.append("INSERT ")
        appendConflictClause(code, builder)
        builder.append("INTO ")
        builder.append(RecordDatabase.recordTable)
        builder.append(" (")
        builder.append(RecordNotifier.RECORD_ID_COLUMN)
        builder.append(",")
        builder.append(RecordNotifier.RECORD_TYPE_COLUMN)
        builder.append(",")
        builder.append(RecordNotifier.DEVICE_NAME_COLUMN)
        builder.append(",")
        builder.append(RecordNotifier.CREATE_TIME_COLUMN)
        builder.append(") VALUES ")

        val N: Int = values.size
        for (i in 0 until N) {
            builder.append("(")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordNotifier.RECORD_ID_COLUMN.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordNotifier.RECORD_TYPE_COLUMN.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordNotifier.DEVICE_NAME_COLUMN.toString()))
            builder.append(",")
            DatabaseUtils.appendValueToSql(builder, values[i].get(RecordNotifier.CREATE_TIME_COLUMN.toString()))
            builder.append(")")
            if (i != values.size - 1) {
                builder.append(",")
            }
        }
        return builder.toString()
    }

    /**
     * Returns true for every code, so only the uri and the transaction flag decide notification.
     */
    fun shouldNotify(code: Int): Boolean {
        return true
    }

    override fun query(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri?,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>,
        sortOrder: String?
    ): Cursor? {
        // Unknown codes return null before any query runs.
        val qb = createQueryBuilder(uri, code) ?: return null
        qb.where(selection, *selectionArgs)
        val c: Cursor? = qb.query(
            db, projection, sortOrder
        )
        if (c != null) {
            // Ties the cursor to the request uri, so a notifyChange on that uri reaches the
            // cursor's observers.
            c.setNotificationUri(contentResolver, uri)
        }
        return c!!
    }

    /**
     * Reads for RECORD_FILES_CODE come from the view, so their rows hold record, record-file and
     * cache-file columns, and only for files present as non-directories in cachefilelist.
     */
    private fun createQueryBuilder(uri: Uri?, code: Int): QueryBuilder? {
        return QueryBuilder().apply {
            when (code) {
                RECORD_CODE -> table(
                    RecordDatabase.recordTable.toString()
                )
                RECORD_FILES_CODE -> {
                    table(
                        RecordDatabase.recordFilesView.toString()
                    )
                }
                else -> return null
            }
        }
    }

    // Notifies only outside a transaction and unless the uri carries is_notify=false
    private fun notifyIfEnabled(
        code: Int,
        contentResolver: ContentResolver?,
        uri: Uri?
    ) {
        if (uri == null) {
            return
        }
        // A thread whose flag was never set yields null and gets no notification at all, the same
        // as a thread inside a transaction.
        val isInTransaction = threadInTransaction.get() ?: return
        if (!isInTransaction && shouldNotify(code)) {
            // Example: .../record?is_notify=false stays silent; any other value, or no parameter,
            // notifies.
            val notify = uri.getQueryParameter("is_notify")
            if ("false" == notify) {
                return
            }
            contentResolver?.notifyChange(uri, null, false)
        }
    }

    override fun getOpenHelper(): OpenHelper {
        return openable.openHelper
    }

    override fun delete(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<out String>
    ): Int {
        val qb = createRecordSqlBuilder(code, uri)
        // Returns -1 for an unknown code or a null db, without notifying.
        if (qb != null && db != null) {
            qb.where(
                selection, *selectionArgs
            )
            val count = qb.delete(db)
            notifyDelete(code, contentResolver, uri)
            // Deleting records also signals recordLatestUri, still through notifyIfEnabled.
            if (code == RECORD_CODE) {
                notifyDelete(
                    code,
                    contentResolver,
                    RecordFilesNotifier.recordLatestUri
                )
            }
            return count
        }
        return -1
    }

    override fun bulkInsert(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri?,
        values: Array<out ContentValues>?
    ): Int {
        // Returns -2 when DbUtils.isDatabaseReady(db) is false and 0 on every other path,
        // including SQL failure, so the number of stored rows is never reported.
        if (!DbUtils.isDatabaseReady(db)) {
            return -2
        }

        // Only values[0] is passed to DbUtils.isEmpty; later entries are not checked, and any key
        // absent from them becomes NULL in the SQL.
        if (db == null || uri == null || values == null
            || values.isEmpty() || DbUtils.isEmpty(values[0])
        ) {
            return 0
        }

        CloudFileContract.getNdusParameter(uri)

        // The default is CONFLICT_REPLACE; a CONFLICT query parameter that is not a number falls
        // back to 0, which adds no OR clause. Example: ?CONFLICT=4 yields INSERT OR IGNORE.
        var conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE
        val paramCon: String? = uri.getQueryParameter("CONFLICT")
        if (paramCon != null && !TextUtils.isEmpty(paramCon)) {
            try {
                conflictAlgorithm = paramCon.toInt()
            } catch (e: NumberFormatException) {
                "numberFormatException in bulkInsert() $e".e()
                conflictAlgorithm = 0
            }
        }

        // An SQLException is logged and swallowed; because the notifications follow execSQL, a
        // failed statement notifies nothing.
        try {
            // Codes other than these two fall through and return 0 without running any SQL.
            when (code) {
                RECORD_CODE -> {
                    // RECORD_CODE writes the record table and also signals recordLatestUri;
                    // values[0] is passed along, but notifyIfEnabled ignores it.
                    db.execSQL(
                        buildRecordFilesInsertSql(
                            values,
                            conflictAlgorithm
                        )
                    )
                    notifyInsert(code, contentResolver, uri, values[0])
                    notifyInsert(
                        code,
                        contentResolver,
                        RecordFilesNotifier.recordLatestUri,
                        values[0]
                    )
                    return 0
                }
                RECORD_FILES_CODE -> {
                    db.execSQL(
                        buildRecordInsertSql(
                            values,
                            conflictAlgorithm
                        )
                    )
                    notifyInsert(code, contentResolver, uri, values[0])
                    return 0
                }
            }

        } catch (e: SQLException) {
            "SQLException in bulkInsert() $e".e()
        }
        return 0
    }

    override fun notifyDelete(code: Int, contentResolver: ContentResolver?, uri: Uri?) {
        notifyIfEnabled(code, contentResolver, uri)
    }

    override fun notifyUpdate(
        code: Int,
        contentResolver: ContentResolver?,
        uri: Uri?,
        contentValues: ContentValues?
    ) {
        notifyIfEnabled(code, contentResolver, uri)
    }

    override fun update(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri?,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>
    ): Int {
        val qb = createRecordSqlBuilder(code, uri)
        // Gives the changed-row count, or -1 for an unknown code or a null db; observers are
        // notified even when no row changed.
        if (qb != null && db != null) {
            qb.where(
                selection,
                *selectionArgs
            )
            val count = qb.update(db, values)
            notifyUpdate(code, contentResolver, uri, values)
            return count
        }
        return -1
    }

    override fun notifyInsert(
        code: Int,
        contentResolver: ContentResolver?,
        uri: Uri?,
        contentValues: ContentValues?
    ) {
        notifyIfEnabled(code, contentResolver, uri)
    }

    override fun insert(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        contentValues: ContentValues?
    ): Uri? {
        var rowId: Long
        // With no database the result is the uri with id -1, and nothing is notified.
        if (db == null) {
            return ContentUris.withAppendedId(uri, -1)
        }
        var result: Uri? = null
        when (code) {
            RECORD_CODE -> {
                // A disk I/O failure returns the uri with id -1 and notifies nothing; other insert
                // failures give -1 and observers are still notified.
                rowId = try {
                    db.insert(
                        RecordDatabase.recordTable.toString(),
                        null,
                        contentValues
                    )
                } catch (e: SQLiteDiskIOException) {
                    "insert match$code $e".e()
                    return ContentUris.withAppendedId(uri, -1)
                }
                notifyInsert(code, contentResolver, uri, contentValues)
                // This direct call bypasses notifyIfEnabled, so it fires even inside a transaction
                // or with is_notify=false, and it uses the two-argument notifyChange.
                contentResolver?.notifyChange(RecordFilesNotifier.recordLatestUri, null)
                // rowId is SQLite's rowid, not the record id column, because that column is BIGINT
                // PRIMARY KEY rather than INTEGER PRIMARY KEY.
                result = ContentUris.withAppendedId(uri, rowId)
            }
            RECORD_FILES_CODE -> {
                // CONFLICT_IGNORE overrides the table's ON CONFLICT REPLACE: an existing (record
                // id, file id) pair keeps its row, the call returns -1, and observers are still
                // notified.
                rowId = try {
                    db.insertWithOnConflict(
                        RecordDatabase.recordFilesTable.toString(),
                        null,
                        contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE
                    )
                } catch (e: SQLiteDiskIOException) {
                    "insert match$code $e".e()
                    return ContentUris.withAppendedId(uri, -1)
                }
                notifyInsert(code, contentResolver, uri, contentValues)
                result = ContentUris.withAppendedId(uri, rowId)
            }
        }
        // Null for any code other than the two handled above.
        return result
    }
}
