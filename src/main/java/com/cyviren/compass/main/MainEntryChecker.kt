package com.cyviren.compass.main

import android.app.Activity
import com.cyviren.compass.wap.launch.IntentDispatcher

/**
 * Whether the start screen sends the user straight home, with no ad or dialog in between: after a
 * login, and when the app was opened by a link or a shared file that the dispatcher routes.
 */
class MainEntryChecker {
    fun shouldInterceptEntry(activity: Activity, isFromLogin: Boolean, dispatcher: IntentDispatcher?): Boolean =
        isFromLogin || dispatcher?.isLaunchIntent(activity.intent) == true
}
