package com.torsavio.united.core.util.mainthread

import android.os.Handler

/** The shared main-looper Handler. */
val mainHandler: Handler
    get() = MainHandlerHolder.mainHandler

object MainThread {
    @JvmStatic
    fun getMainHandler(): Handler = MainHandlerHolder.mainHandler

    @JvmStatic
    fun isMainThread(): Boolean = MainThreadHelper.isMainThread()
}
