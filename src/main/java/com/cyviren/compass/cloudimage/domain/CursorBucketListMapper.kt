/*
 * Collects every row of a cursor into an ArrayList of Buckets using the supplied row mapper. A
 * failure while reading is logged, the cursor is closed and the error is replaced by Unit before
 * the Either is unwrapped with successOrNull.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.torsavio.kotlin.extension.CursorIterator
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.failure
import com.torsavio.kotlin.extension.success
import com.torsavio.kotlin.extension.successOrNull
import com.torsavio.kotlin.extension.fp.Either
import com.cyviren.compass.cloudimage.model.Bucket

internal class CursorBucketListMapper(private val mapper: (cursor: Cursor) -> Bucket) :
    (Cursor) -> ArrayList<Bucket>? {
    override fun invoke(cursor: Cursor): ArrayList<Bucket>? {
        val list = arrayListOf<Bucket>()
        // Throwable is caught, not only Exception, so an error thrown by the mapper on any row
        // also goes to the failure branch.
        val either = try {
            success(
                if (cursor.count > 0) {
                    CursorIterator(cursor, mapper).asSequence().toCollection(list)
                } else {
                    list
                }
            )
        } catch (t: Throwable) {
            t.e()
            failure(t)
        }
        // The cursor is closed only when reading it failed
        val result = when (either) {
            is Either.Left -> {
                cursor.close()
                Either.Left(Unit)
            }
            is Either.Right -> either
        }
        return result.successOrNull()
    }
}
