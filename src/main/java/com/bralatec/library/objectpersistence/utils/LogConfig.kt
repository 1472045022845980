package com.bralatec.library.objectpersistence.utils

import android.app.Application

/**
 * Logging switch of the object store. While debug is on, the store logs what it reads and writes
 * and lets its errors through instead of answering with an error code.
 */
object LogConfig {

    @Volatile
    private var debug = false

    fun isDebug(): Boolean = debug

    fun isEnabled(): Boolean = debug

    fun tag(): String = processName()

    /** The name of the running process. */
    fun processName(): String = Application.getProcessName() ?: ""
}
