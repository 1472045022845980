package com.cyviren.compass.statistics

import android.content.Intent

/** Reports that a screen was opened from one of the app's notifications ([EventTracker.trackPushClick]). */
object NotificationClickReporter {

    @JvmStatic
    fun report(intent: Intent?) = EventTracker.trackPushClick(intent)
}
