package com.torsavio.kotlin.extension

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Inside the block, "key" - value puts a value into the Bundle with the typed put that fits it,
 * as IntentScope does for extras. A null value stores nothing.
 */
class BundleScope(val bundle: Bundle) {

    /** The Bundle's own typed put, for blocks that write putBoolean(key, value). */
    fun putBoolean(key: String?, value: Boolean) = bundle.putBoolean(key, value)

    @Suppress("UNCHECKED_CAST")
    operator fun String?.minus(value: Any?) {
        val key = this
        when (value) {
            null -> Unit
            is Boolean -> bundle.putBoolean(key, value)
            is Char -> bundle.putChar(key, value)
            is Int -> bundle.putInt(key, value)
            is Byte -> bundle.putByte(key, value)
            is Short -> bundle.putShort(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is Array<*> -> when {
                value.isArrayOf<String>() -> bundle.putStringArray(key, value as Array<String>)
                value.isArrayOf<CharSequence>() -> bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                value.isArrayOf<Parcelable>() -> bundle.putParcelableArray(key, value as Array<Parcelable>)
                else -> "Bundle cannot put $value".e()
            }
            // The element type is taken from the first element; an empty list goes in as an
            // Integer list, which reads back empty under any list getter.
            is List<*> -> {
                val list = value as? ArrayList<*> ?: ArrayList(value)
                when (list.firstOrNull()) {
                    null, is Int -> bundle.putIntegerArrayList(key, list as ArrayList<Int>)
                    is String -> bundle.putStringArrayList(key, list as ArrayList<String>)
                    is CharSequence -> bundle.putCharSequenceArrayList(key, list as ArrayList<CharSequence>)
                    is Parcelable -> bundle.putParcelableArrayList(key, list as ArrayList<Parcelable>)
                    else -> if (list is Serializable) bundle.putSerializable(key, list) else "Bundle cannot put $value".e()
                }
            }
            is Bundle -> bundle.putBundle(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> "Bundle cannot put $value".e()
        }
    }
}

fun Bundle(action: BundleScope.() -> Unit): Bundle = Bundle().invoke(action)

/**
 * Runs action against this same bundle and returns it for chaining.
 */
fun Bundle.invoke(action: BundleScope.() -> Unit): Bundle {
    action.invoke(BundleScope(this))
    return this
}
