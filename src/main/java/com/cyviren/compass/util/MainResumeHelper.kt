package com.cyviren.compass.util

import android.app.Activity

/**
 * The main screen's check on each resume (MainActivity.onResume). Nothing in the tree says what
 * the check covers beyond that call, so it checks nothing yet: it only keeps the call in place.
 */
object MainResumeHelper {
    @JvmStatic
    fun check(activity: Activity) {
        if (activity.isFinishing) return
    }
}
