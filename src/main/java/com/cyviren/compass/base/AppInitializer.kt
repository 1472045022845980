package com.cyviren.compass.base

import android.content.Context
import com.cyviren.compass.initialize.EssentialStartup

/**
 * Lets a component that can wake the process (a broadcast receiver, a service) make sure the
 * app's one-time core start has run before it does its work.
 */
object AppInitializer {

    /** Runs EssentialStartup once; when it has already completed this returns at once. */
    @JvmStatic
    fun init(context: Context?) {
        context ?: return
        EssentialStartup.initApp(context.applicationContext)
    }
}
