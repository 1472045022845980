package com.torsavio.united.core.debug

import android.util.Log

private const val TAG = "united.core"

/** Logs a caught exception under tag (the reporting class), with its stack trace. */
@JvmOverloads
fun reportException(e: Throwable, tag: String? = null) {
    Log.e(tag ?: TAG, e.message ?: e.javaClass.name, e)
}

@JvmOverloads
fun logException(e: Throwable, tag: String? = null) = reportException(e, tag)

@JvmOverloads
fun logError(e: Throwable, tag: String? = null) = reportException(e, tag)

/** The receiver form of [logError], for a caught exception. */
@JvmName("logThrowableError")
fun Throwable.logError(tag: String? = null) = reportException(this, tag)

fun Throwable.printDebugStackTrace() = reportException(this)

/** Logs a debug message and returns it, e.g. for chaining into Logger's d(). */
fun debugMessage(message: String): String = message.also { Log.d(TAG, it) }

/** The message of a debug-only log line, handed on for logging. */
fun discount(message: String): String = message

/** Logs this value (e.g. a caught exception) at debug level under tag. */
@JvmOverloads
fun Any?.logDebug(tag: String? = null) {
    if (this is Throwable) Log.d(tag ?: TAG, message ?: javaClass.name, this) else Log.d(tag ?: TAG, toString())
}
