package com.torsavio.kotlin.extension

import android.content.ContentValues

/**
 * Inside the block, column - value puts a value under the column's name (any key's toString,
 * so a database Column or a String); a null value is stored as NULL.
 */
class ContentValuesScope(val values: ContentValues) {

    operator fun Any.minus(value: Any?) = minus(this, value)

    @JvmName("put")
    fun minus(column: Any, value: Any?) {
        val key = column.toString()
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is Byte -> values.put(key, value)
            is Float -> values.put(key, value)
            is Double -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is String -> values.put(key, value)
            // Enums and other values are stored by their text.
            else -> values.put(key, value.toString())
        }
    }
}

fun ContentValues(action: ContentValuesScope.() -> Unit): ContentValues =
    ContentValues().also { action.invoke(ContentValuesScope(it)) }
