package com.cyviren.compass.statistics

import android.content.Intent

/**
 * Launch, wake-up and push events: each is logged to the app's event log
 * ([StatisticsLogForMutilFields]); an intent is reported by its push extras.
 */
object EventTracker {

    @JvmStatic
    fun track(event: String, vararg values: String?) {
        StatisticsLogForMutilFields.getInstance().logEvent(event, *values)
    }

    @JvmStatic fun trackEvent(event: String) = track(event)
    @JvmStatic fun record(event: String) = track(event)
    @JvmStatic fun onEvent(event: String) = track(event)
    @JvmStatic fun logEvent(event: String) = track(event)

    /** The app was woken by [source] (a job, an account sync). */
    @JvmStatic
    fun trackWakeUp(source: String?) = track("keep_active_wake_up", source.orEmpty())

    @JvmStatic
    fun reportKeepActive() = track("keep_active_alive")

    @JvmStatic
    fun reportTodayReport(source: String?) = track("keep_active_today_report", source.orEmpty())

    /** A notification click: its origin (push_from) and message id, when the intent carries them. */
    @JvmStatic
    fun trackPushClick(intent: Intent?) {
        val extras = intent?.extras ?: return
        track(
            "push_click",
            extras.getString("push_from").orEmpty(),
            (extras.get("push_id") ?: extras.get("msg_id"))?.toString().orEmpty()
        )
    }

    @JvmStatic fun reportIntent(intent: Intent?) = trackPushClick(intent)
    @JvmStatic fun reportLocalPushClick(intent: Intent?) = trackPushClick(intent)
}
