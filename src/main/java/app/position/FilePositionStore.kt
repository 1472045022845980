/*
 * Saves and loads a position string per file path through a ContentResolver, at the position URI
 * built from UserSession.getNduss(). savePosition first queries for a row with the path, then
 * updates that row or inserts a new one. loadPosition returns the stored string or null. Both
 * methods close their cursor in finally, so it is released on every return or exception.
 */
package app.position

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import com.jaldevel.drive.db.UserSession
import com.jaldevel.drive.db.document.contract.OfficeContract.OfficeBrowseContract
import com.jaldevel.drive.kernel.architecture.db.cursor.CursorUtils

class FilePositionStore(mBduss: String) {

    fun savePosition(resolver: ContentResolver, path: String, json: String) {
        val uri = OfficeBrowseContract.getPositionUriByBduss(UserSession.getNduss())
        val cursor: Cursor? = resolver.query(uri, arrayOf("_id"), "file_path=?", arrayOf(path), null)
        try {
            val values = ContentValues()
            values.put("file_path", path)
            values.put("file_position", json)
            // An existing row for the path is updated and otherwise a new one is inserted, so
            // saving the same path twice through here keeps one row.
            if (CursorUtils.isNotEmpty(cursor)) {
                resolver.update(uri, values, "file_path=?", arrayOf(path))
            } else {
                resolver.insert(uri, values)
            }
        } finally {
            CursorUtils.close(cursor)
        }
    }

    fun loadPosition(resolver: ContentResolver, path: String): String? {
        val uri = OfficeBrowseContract.getPositionUriByBduss(UserSession.getNduss())
        val cursor: Cursor? = resolver.query(
            uri,
            arrayOf("_id", "file_position"),
            "file_path =? ",
            arrayOf(path), null
        )
        try {
            // Null is returned when the query finds no row for the path.
            if (!CursorUtils.isNotEmpty(cursor) || !cursor!!.moveToFirst()) {
                return null
            }
            // Returns file_position from the first matching row exactly as stored, for example the
            // json string last given to savePosition for this path.
            return cursor.getString(cursor.getColumnIndex("file_position"))
        } finally {
            CursorUtils.close(cursor)
        }
    }
}
