package com.jaldevel.drive.kernel.util

/**
 * compare two list using list values comparator
 */
fun <E> List<E>.equalsWith(list: List<E>, equals: (E, E) -> Boolean): Boolean {
    // The size check comes first so that list[index] below always stays in range.
    if (list.size != this.size) return false
    for ((index, element) in this.withIndex()) {
        if (!equals(list[index], element)) return false
    }
    return true


}
