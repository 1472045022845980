/*
 * Sets up a feedback monitor for upload errors: it watches the error numbers listed in remote
 * config, and its overrides give the base class a fixed threshold, feedback type and size limits.
 */
package com.cyviren.compass.monitor.feedback

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.config.RemoteConfigHolder
import java.lang.reflect.Type

/**
 * 上传监控
 */
class UploadFeedBackMonitor(
    onShouldShowFeedBackButton: (FeedBackMonitor) -> Unit,
) : FeedBackMonitor(onShouldShowFeedBackButton) {

    private val typeToken: Type by lazy {
        object : TypeToken<Array<Int>>() {}.type
    }

    /**
     * Parsed once per instance from a JSON integer array. A null parse result or any exception
     * gives an empty array, and later config changes are not picked up.
     */
    private val errnoArray: Array<Int> by lazy {
        try {
            val remoteString = RemoteConfigHolder["upload_feedback_monitor_error_no"]
            Gson().fromJson<Array<Int>>(remoteString, typeToken) ?: emptyArray()
        } catch (e: Exception) {
            e.e()
            emptyArray()
        }
    }

    override fun getMonitorErrnos() = errnoArray

    override fun getMonitorThreshold() = 3

    override fun getFeedbackType() = "upload_error"

    override fun getMaxLogSize() = 100

    override fun getMaxEventCount() = 100
}
