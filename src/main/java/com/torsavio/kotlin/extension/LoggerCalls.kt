package com.torsavio.kotlin.extension

/*
 * The log calls of Logger.kt with the value as first argument: d(value, prefix).
 */
fun <T> e(value: T, prefix: Any? = null) = value.e(prefix)

fun <T> w(value: T, prefix: Any?) = value.w(prefix)

fun <T> i(value: T, prefix: Any?) = value.i(prefix)

fun <T> d(value: T, prefix: Any? = null) = value.d(prefix)

fun <T> v(value: T, prefix: Any?) = value.v(prefix)
