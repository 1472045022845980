package com.torsavio.united.core.util.collection

/** List helpers for callers that use them as CollectionUtils.x(...). */
object CollectionUtils {
    /** A new ArrayList with the items, or null for null. */
    @JvmStatic
    fun <T> toArrayList(items: Collection<T>?): ArrayList<T>? = items?.let { ArrayList(it) }
}

/** The element at [index], or null when the index is outside the list. */
fun <T> List<T>.getSafely(index: Int): T? = getOrNull(index)
