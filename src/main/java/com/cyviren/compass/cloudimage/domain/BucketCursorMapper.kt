/*
 * Turns the cursor's current row into a Bucket by looking up the id, name, count and local path
 * columns by name. An absent or unreadable column gives an empty string, and a count that is
 * absent or not an integer gives zero.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.cyviren.compass.cloudimage.model.Bucket
import com.cyviren.compass.cloudimage.model.LocalMediaContract

internal object BucketCursorMapper : (Cursor) -> Bucket {
    override fun invoke(cursor: Cursor): Bucket {
        return Bucket(
            cursor.getColumnIndex(LocalMediaContract.BUCKET_ID.toString())
                .takeIf { it >= 0 }?.let { cursor.optString(it) } ?: "",
            cursor.getColumnIndex(LocalMediaContract.BUCKET_NAME.toString())
                .takeIf { it >= 0 }?.let { cursor.optString(it) } ?: "",
            cursor.getColumnIndex("count")
                .takeIf { it >= 0 }?.let { cursor.optString(it)?.toIntOrNull() } ?: 0,
            cursor.getColumnIndex(LocalMediaContract.LOCAL_PATH.toString())
                .takeIf { it >= 0 }?.let { cursor.optString(it) } ?: ""
        )
    }

}

/**
 * Returns null instead of throwing when the value at this index cannot be read as a string.
 */
private fun Cursor.optString(index: Int): String? =
    try {
        getString(index)
    } catch (e: Exception) {
        null
    }
