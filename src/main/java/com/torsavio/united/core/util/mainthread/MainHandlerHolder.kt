package com.torsavio.united.core.util.mainthread

import android.os.Handler
import android.os.Looper

/**
 * One Handler of the main looper, shared by everything that posts to the main thread.
 */
object MainHandlerHolder {
    @get:JvmName("mainHandlerValue")
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getMainHandler(): Handler = mainHandler

    @JvmStatic
    fun mainHandler(): Handler = mainHandler

    @JvmStatic
    fun getHandler(): Handler = mainHandler

    /** The main-thread helpers as callers reach them under this holder. */
    object MainThreadHelper {
        @JvmStatic
        val mainHandler: Handler
            get() = MainHandlerHolder.mainHandler

        @JvmStatic
        fun post(action: Runnable): Boolean = mainHandler.post(action)
    }
}
