/*
 * Wraps a Cursor so rows can be read by index through get or in order through next, each row
 * mapped to U by parse. Both readers share the cursor's position. They return null when the cursor
 * is closed, the move fails or parse throws. The exception is a debug build with logging enabled,
 * where the failure is rethrown as DevelopException. close shuts the cursor only if it is still
 * open.
 */
package com.torsavio.united.core.os.cursor

import android.database.Cursor
import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.debug.DebugSwitch
import com.torsavio.united.core.util.collection.BaseIterator
import java.io.Closeable

/**
 * Cursor遍历器
 *
 * 先创建iterator，获取count后用get方法获取一条数据
 * 再创建iterator，用迭代器连续获取多条数据
 */
class CursorIterator<U>(
    val cursor: Cursor,
    private val parse: (Cursor) -> U
) : BaseIterator<U>(), Iterator<U?>, Closeable {

    private val isClosed: Boolean
        get() = cursor.isClosed

    override fun size(): Int = cursor.count

    /**
     * This moves the shared cursor, so a later next() continues from the row after position.
     */
    override operator fun get(position: Int): U? {
        return try {
            if (!isClosed && cursor.moveToPosition(position))
                parse(cursor)
            else
                null
        } catch (e: Throwable) {
            if (Logger.enable && DebugSwitch.isDebug())
                throw DevelopException(IllegalStateException("CursorData get Error uri=${cursor.notificationUri}", e))
            null
        }
    }

    /**
     * A fresh cursor sits at -1; with count 3 this is true at positions -1, 0 and 1 and false once
     * position reaches 2.
     */
    override fun hasNext(): Boolean = cursor.position < cursor.count - 1

    //部分情况下，数据库对象已经销毁了
    override fun next(): U? {
        return try {
            if (!isClosed && cursor.moveToNext())
                parse(cursor)
            else
                null
        } catch (e: Throwable) {
            if (Logger.enable && DebugSwitch.isDebug()) {
                val error = IllegalStateException("can not move to pos=${cursor.position} count=${cursor.count} isClose=${cursor.isClosed}", e)
                throw DevelopException(error)
            }
            null
        }
    }

    /**
     * The cursor is closed only while still open, so calling close more than once is harmless.
     */
    override fun close() {
        if (!cursor.isClosed)
            cursor.close()
    }


}
