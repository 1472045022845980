package com.cyviren.compass.main

import com.cyviren.compass.BaseActivity

/**
 * Whether the hot app-open ad may show over the activity on top: not over a page that is closing,
 * and not over the start screen, which shows the cold-start ad itself.
 */
class AppOpenAdChecker {
    fun canShow(activity: BaseActivity): Boolean =
        !activity.isDestroying() && !activity.isNavigate()
}
