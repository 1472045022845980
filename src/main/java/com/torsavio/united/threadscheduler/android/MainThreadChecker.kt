package com.torsavio.united.threadscheduler.android

import android.os.Looper

/**
 * Checks whether the current thread is the main thread.
 */
fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
