package com.torsavio.united.core.util.collection

/**
 * A source of items that can be read by position as well as iterated.
 */
abstract class BaseIterator<T> {
    abstract fun size(): Int

    abstract operator fun get(position: Int): T?
}
