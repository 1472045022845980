package com.torsavio.united.core.util.collection

/**
 * 返回数组指定index的元素，如果不存在不会crash，而是返回null
 */
fun <T> Array<T>.getOrNull(index: Int): T? {
    return try {
        // A negative index passes this check, and the catch turns the resulting exception into
        // null.
        if (size > index) {
            this[index]
        } else {
            null
        }
    } catch (e: Exception) {
        null
    }
}

object ArrayUtils {
    /** The element at [index], or null when the array is null or has no such index. */
    @JvmStatic
    fun <T> safeGet(array: Array<T>?, index: Int): T? = array?.getOrNull(index)

    @JvmStatic
    fun <T> getOrNull(array: Array<T>?, index: Int): T? = array?.getOrNull(index)
}
