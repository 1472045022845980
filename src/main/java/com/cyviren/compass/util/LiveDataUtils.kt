/*
 * Reads LiveData's private mVersion counter by reflection, and returns Integer.MIN_VALUE when the
 * field cannot be read.
 */
package com.cyviren.compass.util

import androidx.lifecycle.LiveData
import java.lang.reflect.Field

fun <T> LiveData<T>.getLiveDataVersion(): Int {
    return try {
        val field: Field = LiveData::class.java.getDeclaredField("mVersion")
        field.isAccessible = true
        return field.get(this) as Int
    } catch (e: Throwable) {
        Integer.MIN_VALUE
    }
}
