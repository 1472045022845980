/*
 * Serves reads and writes of the file_browse_position table for one content uri path,
 * office/officebrowse/position. addUris registers that path with a caller's UriMatcher under
 * CODE_FILE_DIALOG, and each data method acts only when handed that code; for any other code it
 * writes and notifies nothing. Every write goes to the database passed in and then calls the
 * matching notify method, which calls notifyChange on the uri whenever a resolver is given. Rows
 * are unique per file_path, so an insert replaces a path's earlier position instead of adding a
 * second row.
 */
package com.jaldevel.drive.db.document

import android.content.ContentResolver
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.jaldevel.drive.kernel.architecture.db.IContentProvider
import com.jaldevel.drive.kernel.architecture.db.IOpenable
import com.jaldevel.drive.kernel.architecture.db.OpenHelper

class BrowsePositionProvider(
    openable: IOpenable,
    threadInTransaction: ThreadLocal<Boolean?>
) : IContentProvider {

    /**
     * A class hash code can vary between process runs, so these codes only match within one
     * process and must not be stored.
     */
    private val PROVIDER_CODE = BrowsePositionProvider::class.java.hashCode()

    private val CODE_FILE_DIALOG = PROVIDER_CODE + 1

    private var tag = "OffieProviderInfo"

    /** The document viewer's position uri (OfficeBrowseContract.getPositionUriByBduss). */
    fun addUris(authority: String, matcher: UriMatcher) {
        // UriMatcher matches the path only, so the ndus query parameter added by OfficeContract
        // does not affect the match.
        matcher.addURI(authority, "office/officebrowse/position", CODE_FILE_DIALOG)
    }

    override fun delete(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        var count = 0
        // Codes other than CODE_FILE_DIALOG return 0 and notify nothing; a null db still notifies,
        // with a count of 0.
        when (code) {
            CODE_FILE_DIALOG -> {
                db?.let {
                    count = it.delete(
                        "file_browse_position",
                        selection,
                        selectionArgs
                    )
                }

                notifyDelete(code, contentResolver, uri)
            }
        }
        return count
    }

    override fun query(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // Returns null for any other code or a null db; the cursor holds raw table rows and no
        // notification uri is set on it here.
        return when (code) {
            CODE_FILE_DIALOG -> {
                db?.query(
                    "file_browse_position",
                    projection, selection, selectionArgs, "", "", sortOrder
                )
            }
            else -> null
        }
    }

    override fun getOpenHelper(): OpenHelper? = null

    override fun bulkInsert(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        values: Array<out ContentValues>?
    ): Int {
        when (code) {
            CODE_FILE_DIALOG -> {
                // Builds one multi-row INSERT. appendValueToSql quotes strings and writes NULL for
                // absent keys. The table's UNIQUE(file_path) REPLACE rule also applies within a
                // batch, so the last row for a path wins. At least one row is needed, so an empty
                // batch returns before any SQL is built.
                if (values.isNullOrEmpty()) return 0
                val sb = StringBuilder()
                sb.append("INSERT INTO file_browse_position (file_position, file_path) VALUES ")
                values?.forEachIndexed { index, contentValues ->
                    sb.append("(")
                    DatabaseUtils.appendValueToSql(sb, contentValues.get("file_position"))
                    sb.append(", ")
                    DatabaseUtils.appendValueToSql(sb, contentValues.get("file_path"))
                    sb.append(")")
                    if (index != values.size - 1) {
                        sb.append(", ")
                    }
                }
                // A null db skips the SQL, but observers are still notified below.
                db?.execSQL(sb.toString())

                notifyInsert(code, contentResolver, uri, null)
            }
        }

        // Always 0, even after rows are written, so the result never shows how many were stored.
        return 0
    }

    override fun notifyDelete(code: Int, contentResolver: ContentResolver?, uri: Uri) {
        // syncToNetwork is false here and in the other notify methods; the code and values
        // arguments are ignored.
        contentResolver?.notifyChange(uri, null, false)
    }

    override fun notifyUpdate(
        code: Int,
        contentResolver: ContentResolver?,
        uri: Uri,
        contentValues: ContentValues?
    ) {
        contentResolver?.notifyChange(uri, null, false)
    }

    override fun update(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        var count = 0
        when (code) {
            CODE_FILE_DIALOG -> {
                // Gives the number of changed rows, or 0 with a null db; observers are notified
                // even when nothing matched.
                count = db?.update(
                    "file_browse_position",
                    values,
                    selection,
                    selectionArgs
                ) ?: 0
                notifyUpdate(code, contentResolver, uri, values)
            }
        }
        return count
    }

    override fun notifyInsert(
        code: Int,
        contentResolver: ContentResolver?,
        uri: Uri,
        contentValues: ContentValues?
    ) {
        contentResolver?.notifyChange(uri, null, false)
    }

    override fun insert(
        code: Int,
        contentResolver: ContentResolver?,
        db: SQLiteDatabase?,
        uri: Uri,
        contentValues: ContentValues?
    ): Uri {
        when (code) {
            CODE_FILE_DIALOG -> {
                // CONFLICT_REPLACE matches the table's own UNIQUE rule; the new row id returned by
                // the call is discarded.
                db?.insertWithOnConflict(
                    "file_browse_position",
                    null,
                    contentValues,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                notifyInsert(code, contentResolver, uri, contentValues)
                val message = "【预览文档】insert 通知 uri $uri"
            }
        }
        // Returns the request uri itself, never a uri with the row id appended.
        return uri
    }
}
