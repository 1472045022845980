/*
 * Adds Uri helpers for ContentUris ids and for ContentResolver change notification and
 * observation. observe builds a ContentObserver that runs on the main looper, registers it, and
 * returns it so the caller can unregister it later.
 */
package com.torsavio.kotlin.extension

import android.content.ContentUris
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.annotation.MainThread

/**
 * Appends value as a last path segment, e.g. a path ending in items with 5 becomes items/5.
 */
fun Uri.contentId(value: Long) = ContentUris.withAppendedId(this, value)

/**
 * Any exception from parseId, such as for a non-numeric last segment, yields -1.
 */
val Uri.contentId: Long
    get() = runCatching { ContentUris.parseId(this) }.getOrElse { it.e(); -1L }

/**
 * Returns a function that replaces the first occurrence of [term] in this uri
 * with the encoded string form of the given value.
 */
operator fun Uri.invoke(term: String): (Any) -> Uri = { value ->
    val valueString = value.toString()
    if ("#" == term && !valueString.all { it.isDigit() }) "# must be digit".e()
    Uri.parse(toString().replaceFirst(term, Uri.encode(valueString)))
}

/**
 * Null when the context has no resolver; passes no observer and false for syncToNetwork.
 */
fun Uri.notifyChange(context: Context) =
    context.contentResolver?.notifyChange(this, null, false)

fun Uri.observe(
    context: Context,
    @MainThread callback: ContentObserver.() -> Unit,
): ContentObserver? {
    // The main-looper handler makes onChange, and so the callback, run on the main thread.
    return object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // The callback gets the observer as receiver, so it can unregister itself.
            callback.invoke(this)
        }
    }.runCatching {
        // With false for notifyForDescendants, changes to descendant uris are not delivered.
        context.contentResolver.registerContentObserver(
            this@observe,
            false,
            this,
        )
        // Returning the observer makes it the result; a failed registration yields null.
        this
    }.onFailure { it.e() }.getOrNull()
}
