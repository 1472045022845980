@file:JvmName("ApplicationCleaner")

package com.cyviren.compass.dynamic.cleanup.application

import android.app.Application
import com.cyviren.compass.dynamic.logStatisticKey

/**
 * Runs the application cleanup step and reports a statistic key if it fails.
 */
fun clear(application: Application) {

    runCatching {
    }.onFailure {
        // A failure is reported under this key and swallowed, so clear never throws.
        logStatisticKey("dynamic_feature_module_cleaner_rcontext_error")
    }
}
