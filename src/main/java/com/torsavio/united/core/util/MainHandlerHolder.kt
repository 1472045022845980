package com.torsavio.united.core.util

import android.os.Handler

/**
 * The main-thread Handler of mainthread.MainHandlerHolder, under this package's name.
 */
object MainHandlerHolder {
    @get:JvmName("mainHandlerValue")
    val mainHandler: Handler
        get() = com.torsavio.united.core.util.mainthread.MainHandlerHolder.mainHandler

    @JvmStatic
    fun mainHandler(): Handler = mainHandler

    @JvmStatic
    fun getMainHandler(): Handler = mainHandler

    @JvmStatic
    fun getHandler(): Handler = mainHandler

    /** The main-thread handler as callers reach it under this holder. */
    object MainThreadHelper {
        @JvmStatic
        fun getMainHandler(): Handler = MainHandlerHolder.mainHandler
    }
}
