/*
 * Configures the base error monitor for download errors. The watched error numbers are parsed from
 * a remote-config JSON array on first use only. The threshold, log and event limits and the
 * feedback type are fixed constants returned to the base class.
 */
package com.cyviren.compass.monitor.feedback

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.config.RemoteConfigHolder

class DownloadFeedBackMonitor(
    onShouldShowFeedBackButton: (FeedBackMonitor) -> Unit
) : FeedBackMonitor(onShouldShowFeedBackButton) {
    /**
     * Gson needs this reflective Array<Int> type to build the array.
     */
    private val typeTokenLazy by lazy {
        object : TypeToken<Array<Int>>() {}.type
    }

    // Monitored error numbers come from remote config as a JSON array
    private val errnosLazy by lazy<Array<Int>> {
        // A null parse result or any exception yields an empty array, which makes the base class
        // ignore every report and log.
        try {
            Gson().fromJson(
                RemoteConfigHolder.getString(ERRNOS),
                typeTokenLazy
            ) ?: arrayOf()
        }catch (e : Exception){
            e.e()
            arrayOf()
        }
    }

    override fun getMonitorErrnos(): Array<Int> {
        return errnosLazy
    }

    override fun getMonitorThreshold(): Int {
        return THRESHOLD
    }

    override fun getFeedbackType(): String {
        return FEEDBACK_TYPE
    }

    override fun getMaxLogSize(): Int {
        return MAX_LOG_SIZE
    }

    override fun getMaxEventCount(): Int {
        return MAX_EVENT_COUNT
    }

    companion object {
        const val THRESHOLD = 3
        const val MAX_LOG_SIZE = 100
        const val MAX_EVENT_COUNT = 100
        const val FEEDBACK_TYPE = "download_error"
        const val ERRNOS = "download_feedback_monitor_error_no"
    }
}
