/*
 * Collects a sequence's elements, in order, into a new java.util.ArrayList.
 */
package com.torsavio.kotlin.extension

fun <T> Sequence<T>.toArrayList(): java.util.ArrayList<T> = toCollection(java.util.ArrayList<T>())
