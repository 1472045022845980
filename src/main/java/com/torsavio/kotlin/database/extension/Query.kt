package com.torsavio.kotlin.database.extension

import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.annotation.WorkerThread
import com.torsavio.kotlin.database.Query
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.extension.toList as cursorToList
import com.torsavio.kotlin.extension.toOne as cursorToOne

/** Starts a query on this provider uri; no columns select all of them. */
fun Uri.select(vararg columns: Any): Query = Query(this, columns.takeIf { it.isNotEmpty() })

fun Uri.singleWhere(where: String): Query = select().singleWhere(where)

/** Runs the query; null when the provider fails or answers none. */
@WorkerThread
fun Query.toCursor(context: Context): Cursor? {
    val params = QueryParams(this)
    return try {
        context.contentResolver.query(
            params.buildUri(), params.projection(), params.where(), params.whereArgs(), params.sort()
        )
    } catch (e: Exception) {
        e.e()
        null
    }
}

/** The first row mapped, or null (no row, or a failure); the cursor is closed. */
@WorkerThread
fun <T> Query.toOne(context: Context, something: Cursor.() -> T): T? =
    toCursor(context)?.cursorToOne(something)

/** Every row mapped, or null on a failure; the cursor is closed. */
@WorkerThread
fun <T> Query.toList(context: Context, something: Cursor.() -> T): List<T>? =
    toCursor(context)?.cursorToList(something)

/** The row count of the query, 0 when it fails. */
@WorkerThread
fun Query.count(context: Context): Int = toCursor(context)?.use { it.count } ?: 0

@WorkerThread
fun Uri.count(context: Context): Int = select().count(context)

/** Rows mapped to pairs, keyed by the first; a later row with the same key wins. */
@WorkerThread
fun <K, V> Query.toMap(context: Context, something: Cursor.() -> Pair<K, V>): Map<K, V>? =
    toCursor(context)?.use { cursor ->
        val map = LinkedHashMap<K, V>()
        while (cursor.moveToNext()) {
            val pair = something(cursor)
            map[pair.first] = pair.second
        }
        map
    }
