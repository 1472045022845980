/*
 * Reports a sampled share of API responses to the client monitor, counting successes and failures
 * under one event name and, for failures, also logging the error number together with the request
 * URL. The sampling rate is read from remote config and kept in a file-level cache.
 */
@file:JvmName("ResponseMonitor")

package com.cyviren.compass.service

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.network.base.BaseResponse
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent

/**
 * Holds the sampling rate after the first lookup that yields a value, so the config store is not
 * queried on every response.
 */
private var samplingRateCache: Long? = null

private fun getSamplingRate(): Long {
    // When the store yields null, the result is 0 and nothing is cached, so the next call looks
    // the value up again.
    return samplingRateCache ?: RemoteConfigHolder.ConfigStore.getLong(
        "monitor_api_response_pv_lost_sampling_rate"
    ).also {
        samplingRateCache = it
    } ?: 0L
}

fun reportFailedResponse(url: String, response: BaseResponse) {
    // Only a sampled share (in percent) of responses is reported
    if ((1..100).random().toLong() > getSamplingRate()) return
    if (response.isSuccess()) {
        ClientMonitorEvent("monitor_api_response_pv_lost_v2")
                .reportSuccess(BaseShellApplication.getContext())
    } else {
        ClientMonitorEvent("monitor_api_response_pv_lost_v2").reportFailure(
                BaseShellApplication.getContext(),
                response.getErrorNo()
        )
        // Failures go to a second log as well, keyed by the error number, so failing URLs can be
        // grouped by error.
        StatisticsLogForMutilFields.getInstance().logFields(
                "monitor_api_response_pv_lost_error_url",
                response.getErrorNo().toString(),
                url
        )
    }
}

/** [reportFailedResponse] for the service's response message; [url] may be absent. */
fun handleResponse(url: String?, response: BaseResponse) = reportFailedResponse(url.orEmpty(), response)
