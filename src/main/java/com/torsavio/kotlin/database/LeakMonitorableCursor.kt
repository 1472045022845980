/*
 * Wraps a Cursor and keeps, per Uri, a count of wrapped cursors that are still open, so callers
 * can ask whether cursors for a Uri were left unclosed. The constructor raises the count in the
 * shared cursorCounterOfUri map, close lowers it once when it closes a still-open cursor, and
 * isLeak reads it. Every read or write of the map synchronizes on the map. Counting happens only
 * while Logger.enable is true. Apart from close, each Cursor call is passed straight to the
 * wrapped cursor.
 */
package com.torsavio.kotlin.database

import android.content.ContentResolver
import android.database.CharArrayBuffer
import android.database.ContentObserver
import android.database.Cursor
import android.database.DataSetObserver
import android.net.Uri
import android.os.Bundle
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.failure
import com.torsavio.kotlin.extension.success
import com.torsavio.kotlin.extension.successOrDefault

@Tag("LeakMonitorableCursor")
class LeakMonitorableCursor(
    private val cursor: Cursor,
    private val uri: Uri
) : Cursor {

    /**
     * Registers this wrapper as open for its Uri. Counts only balance when Logger.enable has the
     * same value here and in close, because both steps are skipped while it is false.
     */
    init {
        if (Logger.enable) {
            synchronized(cursorCounterOfUri) {
                // The first wrapper created for a Uri stores 1, and a second one made while the
                // first is still open raises it to 2.
                cursorCounterOfUri[uri] = (cursorCounterOfUri[uri] ?: 0) + 1
                "$uri : ${cursorCounterOfUri[uri]}".d("init")
            }
        }
    }

    override fun close() {
        // Only count down when this call actually closes a still-open cursor
        val closing = Logger.enable && (try {
            // isClosed is read before close, so a second close on the same wrapper sees true and
            // does not count down again. If isClosed throws, the error is passed to e, and the
            // result goes through failure and successOrDefault(true), which treats the cursor as
            // already closed, so nothing is counted down.
            success(cursor.isClosed)
        } catch (e: Throwable) {
            e.e()
            failure(e)
        }).successOrDefault(true).not()
        // The wrapped cursor is closed in every case, including when counting is off or the count
        // is left alone.
        cursor.close()
        if (!closing) return

        synchronized(cursorCounterOfUri) {
            // A missing entry is read as 1, so the result is never below 0. With 2 open it stores
            // 1. With 1 open, or no entry, it removes the Uri, so the map only ever holds positive
            // counts.
            val count = (cursorCounterOfUri[uri] ?: 1).let(Int::dec)
            if (count <= 0) cursorCounterOfUri.remove(uri) else cursorCounterOfUri[uri] = count
            "$uri : $count".d("close")
        }
    }

    /**
     * This and each Cursor method after it, up to isLeak, forwards to the wrapped cursor
     * unchanged.
     */
    override fun copyStringToBuffer(columnIndex: Int, buffer: CharArrayBuffer?) {
        cursor.copyStringToBuffer(columnIndex, buffer)
    }

    @Deprecated("Deprecated in Java")
    override fun deactivate() {
        cursor.deactivate()
    }

    override fun getBlob(columnIndex: Int): ByteArray? {
        return cursor.getBlob(columnIndex)
    }

    override fun getColumnCount(): Int {
        return cursor.columnCount
    }

    override fun getColumnIndex(columnName: String?): Int {
        return cursor.getColumnIndex(columnName)
    }

    override fun getColumnIndexOrThrow(columnName: String?): Int {
        return cursor.getColumnIndexOrThrow(columnName)
    }

    override fun getColumnName(columnIndex: Int): String? {
        return cursor.getColumnName(columnIndex)
    }

    override fun getColumnNames(): Array<String>? {
        return cursor.columnNames
    }

    override fun getCount(): Int {
        val count = cursor.count
        return count
    }

    override fun getDouble(columnIndex: Int): Double {
        return cursor.getDouble(columnIndex)
    }

    override fun getExtras(): Bundle? {
        return cursor.extras
    }

    override fun getFloat(columnIndex: Int): Float {
        return cursor.getFloat(columnIndex)
    }

    override fun getInt(columnIndex: Int): Int {
        return cursor.getInt(columnIndex)
    }

    override fun getLong(columnIndex: Int): Long {
        return cursor.getLong(columnIndex)
    }

    override fun getNotificationUri(): Uri? {
        return cursor.notificationUri
    }

    override fun getPosition(): Int {
        return cursor.position
    }

    override fun getShort(columnIndex: Int): Short {
        return cursor.getShort(columnIndex)
    }

    override fun getString(columnIndex: Int): String? {
        return cursor.getString(columnIndex)
    }

    override fun getType(columnIndex: Int): Int {
        return cursor.getType(columnIndex)
    }

    override fun getWantsAllOnMoveCalls(): Boolean {
        return cursor.wantsAllOnMoveCalls
    }

    override fun isAfterLast(): Boolean {
        return cursor.isAfterLast
    }

    override fun isBeforeFirst(): Boolean {
        return cursor.isBeforeFirst
    }

    override fun isClosed(): Boolean {
        return cursor.isClosed
    }

    override fun isFirst(): Boolean {
        return cursor.isFirst
    }

    override fun isLast(): Boolean {
        return cursor.isLast
    }

    override fun isNull(columnIndex: Int): Boolean {
        return cursor.isNull(columnIndex)
    }

    override fun move(offset: Int): Boolean {
        return cursor.move(offset)
    }

    override fun moveToFirst(): Boolean {
        return cursor.moveToFirst()
    }

    override fun moveToLast(): Boolean {
        return cursor.moveToLast()
    }

    override fun moveToNext(): Boolean {
        return cursor.moveToNext()
    }

    override fun moveToPosition(position: Int): Boolean {
        return cursor.moveToPosition(position)
    }

    override fun moveToPrevious(): Boolean {
        return cursor.moveToPrevious()
    }

    override fun registerContentObserver(observer: ContentObserver?) {
        cursor.registerContentObserver(observer)
    }

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        cursor.registerDataSetObserver(observer)
    }

    @Deprecated("Deprecated in Java")
    override fun requery(): Boolean {
        return cursor.requery()
    }

    override fun respond(extras: Bundle?): Bundle? {
        return cursor.respond(extras)
    }

    override fun setExtras(extras: Bundle) {
        cursor.setExtras(extras)
    }

    override fun setNotificationUri(cr: ContentResolver?, uri: Uri?) {
        cursor.setNotificationUri(cr, uri)
    }

    override fun unregisterContentObserver(observer: ContentObserver) {
        cursor.unregisterContentObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        cursor.unregisterDataSetObserver(observer)
    }

    /**
     * Answers for the Uri, not for this instance: it is true while any wrapper for the same Uri,
     * this one included, is still counted as open. It is always false while Logger.enable is
     * false, since nothing is counted then.
     */
    fun isLeak(): Boolean {
        if (Logger.enable) {
            val leak = synchronized(cursorCounterOfUri) { (cursorCounterOfUri[uri] ?: 0) > 0 }
            "$uri : $leak".d("isLeak")
            if (leak) return true
        }
        return false
    }
}
