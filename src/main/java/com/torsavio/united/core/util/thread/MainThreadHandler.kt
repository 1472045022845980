package com.torsavio.united.core.util.thread

import android.os.Handler
import com.torsavio.united.core.util.mainthread.MainHandlerHolder

/**
 * Access to the shared main-looper Handler under the names its callers use.
 */
object MainThreadHandler {
    @get:JvmName("handlerValue")
    val handler: Handler
        get() = MainHandlerHolder.mainHandler

    @JvmStatic
    fun handler(): Handler = MainHandlerHolder.mainHandler

    @JvmStatic
    fun getHandler(): Handler = MainHandlerHolder.mainHandler

    @JvmStatic
    fun getMainHandler(): Handler = MainHandlerHolder.mainHandler

    @JvmStatic
    fun mainHandler(): Handler = MainHandlerHolder.mainHandler

    @JvmStatic
    fun get(): Handler = MainHandlerHolder.mainHandler
}

/** The shared main-looper Handler. */
fun getMainHandler(): Handler = MainHandlerHolder.mainHandler
