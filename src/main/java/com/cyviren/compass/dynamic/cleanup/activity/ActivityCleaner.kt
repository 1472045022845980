@file:JvmName("ActivityCleaner")

package com.cyviren.compass.dynamic.cleanup.activity

import android.app.Activity
import com.cyviren.compass.dynamic.logStatisticKey

/**
 * Runs the activity cleanup step and reports a statistic key if it fails.
 */
fun clear(activity: Activity) {

    runCatching {
    }.onFailure {
        // A failure is reported under this key and swallowed, so clear never throws.
        logStatisticKey("dynamic_feature_module_cleaner_rcontext_error")
    }
}
