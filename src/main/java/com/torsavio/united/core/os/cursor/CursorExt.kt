/*
 * Column readers for Cursor that never throw. Each one looks up the column by the toString of any
 * key and reads the value as a string, converting it to a number where needed. Read or conversion
 * exceptions are swallowed, so callers get null or the given default. isPositionValid tells
 * whether the cursor currently points at a row.
 */
package com.torsavio.united.core.os.cursor

import android.database.Cursor

fun Cursor.getIntOrDefault(columnName: Any, default: Int): Int {
    // An unknown column gives index -1, so no read happens and the default is returned.
    val index = getColumnIndex(columnName.toString())
    var value: Int? = null
    if (index >= 0) {
        try {
            // The column is read as text and then parsed: "12" gives 12, while "" becomes null and
            // "abc" throws a caught NumberFormatException, so both give the default.
            value = getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            //不做处理
        }
    }
    return value ?: default
}

fun Cursor.getIntOrNull(columnName: Any): Int? {
    val index = getColumnIndex(columnName.toString())
    var value: Int? = null
    if (index >= 0) {
        try {
            value = getString(index)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            //不做处理
        }
    }
    return value
}

fun Cursor.getLongOrDefault(columnName: Any, default: Long): Long {
    val index = getColumnIndex(columnName.toString())
    var value: Long? = null
    if (index >= 0) {
        try {
            value = getString(index)?.takeIf { it.isNotEmpty() }?.toLong()
        } catch (e: Exception) {
            //不做处理
        }
    }
    return value ?: default
}

fun Cursor.getStringOrDefault(columnName: Any, default: String): String {
    val index = getColumnIndex(columnName.toString())
    var value: String? = null
    if (index >= 0) {
        try {
            // A SQL NULL comes back as null here, so the default is used.
            value = getString(index)
        } catch (e: Exception) {
            //不做处理
        }
    }
    return value ?: default
}

fun Cursor.getStringOrNull(columnName: Any): String? {
    val index = getColumnIndex(columnName.toString())
    var value: String? = null
    if (index >= 0) {
        try {
            value = getString(index)
        } catch (e: Exception) {
            //不做处理
        }
    }
    return value
}

/**
 * Before the first row the position is -1, and after the last it equals count; both give false. An
 * empty cursor is never valid.
 */
fun Cursor.isPositionValid() = position in 0 until count
