package com.cyviren.compass.base

import android.content.Intent

/** [com.cyviren.compass.statistics.EventTracker] under the package most callers import. */
object EventTracker {
    private val tracker = com.cyviren.compass.statistics.EventTracker

    @JvmStatic fun track(event: String) = tracker.track(event)
    @JvmStatic fun trackEvent(event: String) = tracker.track(event)
    @JvmStatic fun record(event: String) = tracker.track(event)
    @JvmStatic fun onEvent(event: String) = tracker.track(event)
    @JvmStatic fun logEvent(event: String) = tracker.track(event)
    @JvmStatic fun trackWakeUp(source: String?) = tracker.trackWakeUp(source)
    @JvmStatic fun reportKeepActive() = tracker.reportKeepActive()
    @JvmStatic fun reportTodayReport(source: String?) = tracker.reportTodayReport(source)
    @JvmStatic fun trackPushClick(intent: Intent?) = tracker.trackPushClick(intent)
    @JvmStatic fun reportIntent(intent: Intent?) = tracker.reportIntent(intent)
    @JvmStatic fun reportLocalPushClick(intent: Intent?) = tracker.reportLocalPushClick(intent)
}
