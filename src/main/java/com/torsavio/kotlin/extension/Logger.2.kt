package com.torsavio.kotlin.extension

import android.util.Log

/**
 * A null receiver prints "null"; a prefix is joined with a colon, e.g. prefix "db" and value 3
 * give "db:3".
 */
private fun <T> T.content(prefix: Any? = null) =
    (this?.toString() ?: "null").let { text -> prefix?.let { "$it:$text" } ?: text }

/**
 * Returns the receiver so logging can sit mid-chain; a Throwable receiver also logs its stack
 * trace.
 */
fun <T> T.e(prefix: Any? = null) = apply {
    if (Logger.enable) Log.e(
        Logger.tag(),
        this.content(prefix),
        this as? Throwable
    )
}

fun <T> T.w(prefix: Any? = null) = apply {
    if (Logger.enable) Log.w(
        Logger.tag(),
        this.content(prefix),
        this as? Throwable
    )
}

fun <T> T.i(prefix: Any? = null) =
    apply { if (Logger.enable) Log.i(Logger.tag(), this.content(prefix)) }

fun <T> T.d(prefix: Any? = null) =
    apply { if (Logger.enable) Log.d(Logger.tag(), this.content(prefix)) }

fun <T> T.v(prefix: Any? = null) =
    apply { if (Logger.enable) Log.v(Logger.tag(), this.content(prefix)) }
