/*
 * Reports download events for dynamic feature modules to two sinks. The client-monitor functions
 * build an event name from the module name. reportDownloadSize and the three stage reporters
 * recognise only two module names and map each one to a fixed key. For any other name they return
 * without reporting. The stage reporters send their key through logStatisticKey. The functions
 * keep no state, so callers may invoke them in any order.
 */
@file:JvmName("DynamicDownloadReporter")

package com.cyviren.compass.dynamic

import android.content.Context
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.clientmonitor.core.ClientMonitorValue
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

/**
 * 模块下载结果
 */
fun reportDownloadResult(context: Context, moduleName: String, result: Int) {
    // Result and count both use the event name "<moduleName>_download_result", so they are
    // reported under one monitor event.
    // A result of 0 is the install session's "no error"; any other value is its error code.
    val event = ClientMonitorEvent("${moduleName}_download_result")
    // Either branch adds a count of 1. A failure also passes result, so a result of -6 is reported
    // as one error under code -6.
    if (result == 0) event.reportSuccess(context, 1) else event.reportErrorCount(context, result, 1)
}

/**
 * 模块下载次数
 */
fun reportDownloadCount(context: Context, moduleName: String) {
    ClientMonitorEvent("${moduleName}_download_result").report(context, 1)
}

/**
 * 模块下载大小
 */
fun reportDownloadSize(context: Context, moduleName: String, size: Long) {
    // Only the two listed modules have a size metric. For any other name the elvis return skips
    // reporting.
    val monitors = when (moduleName) {
        "lib_business_document" -> "dynamic_feature_module_document_download_size_v2"
        "lib_dynamic_flextech_cleaner" -> "dynamic_feature_module_cleaner_download_size_v2"
        else -> null
    } ?: return

    ClientMonitorValue(monitors).reportValue(context, size)
}

/**
 * 动态模块下载失败
 */
fun reportDownloadFailed(moduleName: String) {
    // This uses the same two-module mapping as the other stage reporters, so an unknown module
    // logs nothing.
    val key = when (moduleName) {
        "lib_business_document" -> "dynamic_feature_module_document_download_failed"
        "lib_dynamic_flextech_cleaner" -> "dynamic_feature_module_cleaner_download_failed"
        else -> null
    } ?: return
    logStatisticKey(key)
}

/**
 * 动态模块下载成功
 */
fun reportDownloadSucceeded(moduleName: String) {
    val key = when (moduleName) {
        "lib_business_document" -> "dynamic_feature_module_document_download_success"
        "lib_dynamic_flextech_cleaner" -> "dynamic_feature_module_cleaner_download_success"
        else -> null
    } ?: return
    logStatisticKey(key)
}

/**
 * 动态模块开始下载
 */
fun reportDownloadStarted(moduleName: String) {
    val key = when (moduleName) {
        "lib_business_document" -> "dynamic_feature_module_document_download"
        "lib_dynamic_flextech_cleaner" -> "dynamic_feature_module_cleaner_download"
        else -> null
    } ?: return
    logStatisticKey(key)
}

/**
 * 打上原始指标
 */
fun logStatisticKey(key: String) {
    StatisticsLogForMutilFields.getInstance().log(key)
}
