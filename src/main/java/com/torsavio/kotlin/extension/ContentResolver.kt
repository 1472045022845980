package com.torsavio.kotlin.extension

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri

/**
 * Writes through a ContentResolver: -uri deletes every row, uri + values inserts, plus(uri,
 * values) inserts many, set(uri, selection, args) { column - value } updates. Rows go in through
 * bulkInsert, one row too: the app's generated providers store nothing on a single insert.
 */
class ContentResolverScope(val resolver: ContentResolver) {

    operator fun Uri.unaryMinus(): Int = resolver.delete(this, null, null)

    operator fun Uri.plus(values: ContentValues): Int = resolver.bulkInsert(this, arrayOf(values))

    operator fun Uri.plus(values: Array<ContentValues>): Int = resolver.bulkInsert(this, values)

    operator fun Uri.plus(values: Collection<ContentValues>): Int =
        resolver.bulkInsert(this, values.toTypedArray())

    fun plus(uri: Uri, values: ContentValuesScope.() -> Unit): Int = uri + ContentValues(values)

    @JvmName("insertValues")
    operator fun Uri.plus(values: ContentValuesScope.() -> Unit): Int = this + ContentValues(values)

    @JvmName("insertAll")
    fun plus(uri: Uri, contentValues: Collection<ContentValues>): Int = uri + contentValues

    @JvmName("insertArray")
    fun plus(uri: Uri, contentValues: Array<ContentValues>): Int = uri + contentValues

    fun Uri.set(selection: String?, selectionArgs: Array<String>?, values: ContentValuesScope.() -> Unit): Int =
        resolver.update(this, ContentValues(values), selection, selectionArgs)

    @JvmName("update")
    fun set(uri: Uri, selection: String?, selectionArgs: Array<String>?, values: ContentValuesScope.() -> Unit): Int =
        uri.set(selection, selectionArgs, values)
}

operator fun ContentResolver.invoke(action: ContentResolverScope.() -> Unit) {
    action.invoke(ContentResolverScope(this))
}
