/*
 * Offers a paired mapping that runs two transforms in one pass of an iterator, plus a copy of a
 * collection into a new ArrayList.
 */
package com.torsavio.united.core.util.collection

import kotlin.collections.emptyList

/** 同时转换两个列表，转换结果为null的元素不加入列表 */
fun <C, T, R> Iterable<C>.mapBoth(transformA: (C) -> T, transformB: (C) -> R): Pair<List<T>, List<R>> {
    return accumulate(transformA, transformB, emptyList(), emptyList(), iterator())
}

/**
 * Recurses once per element, with tailrec turning this into a loop; each step builds fresh lists,
 * keeps input order and skips null results.
 */
private tailrec fun <C, T, R> accumulate(
        transformA: (C) -> T,
        transformB: (C) -> R,
        left: List<T>,
        right: List<R>,
        iterator: Iterator<C>
): Pair<List<T>, List<R>> {
    if (!iterator.hasNext()) return Pair(left, right)
    val element = iterator.next()
    val leftElement = transformA(element)
    val rightElement = transformB(element)
    // For input [1, null] with identity transforms, both lists end as [1].
    val nextLeft = if (leftElement == null) left + emptyList<T>() else left + leftElement
    val nextRight = if (rightElement == null) right + emptyList<R>() else right + rightElement
    return accumulate(transformA, transformB, nextLeft, nextRight, iterator)
}

/**
 * 创建一个新的[ArrayList]，包含原集合的全部元素。
 */
inline fun <reified T: Any> Collection<T>.toArrayList(): ArrayList<T> {
    return ArrayList<T>().also {
        forEach {
            element -> it.add(element)
        }
    }
}
