package com.cyviren.compass.util

import android.app.Application

/**
 * Holds the application from the moment its base context is attached (JaldevelApplication's
 * attachBaseContext), before onCreate has run.
 */
object ApplicationHelper {
    @Volatile
    var application: Application? = null
        private set

    @JvmStatic
    fun attach(app: Application) {
        application = app
    }
}
