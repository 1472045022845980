/*
 * Tallies thumbnail calls and error codes on the main thread and sends them as thumb_monitor_v2
 * events. countCall and recordErrno accumulate counts, and flush reports them and then resets both
 * tallies. reportErrno sends a single error immediately, and reportSession sends a plain event.
 * Error codes listed under the remote config key are skipped by both the record path and the
 * report path.
 */
package com.cyviren.compass.monitor

import androidx.annotation.MainThread
import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.cyviren.compass.config.RemoteConfigHolder
import java.lang.reflect.Type

/**
 * 缩略图监控：统计调用次数与错误码，并上报
 */
class ThumbMonitor {

    /**
     * 调用总次数
     */
    private var totalCallCount: Int = 0
    /**
     * Maps each error code to its occurrences since the last flush.
     */
    private val errnoCounts = mutableMapOf<Int, Int>()

    private val typeTokenLazy: Lazy<Type> = lazy {
        object : TypeToken<Array<String>>() {}.type
    }

    // 远程配置下发的不统计、不上报的错误码
    private val payInterceptErrnosStrLazy: Lazy<Array<String>> = lazy {
        try {
            // A malformed config value is logged and caught, and a null parse result also falls
            // back, so either case yields an empty array.
            Gson().fromJson<Array<String>>(RemoteConfigHolder.instance.getString("thumb_errno_monitor_intercept"),
                typeTokenLazy.value)
        } catch (e: Exception) {
            e.e()
            arrayOf()
        } ?: arrayOf()
    }

    private val payInterceptErrnos: Array<Int> by lazy {
        arrayOf<Int>()
    }


    /**
     * 主线程调用，用于记录错误码、调用次数
     */
    @MainThread
    fun recordErrno(errno: Int) {
        // Config entries are strings, so the code is compared as text. A skipped code is never
        // added to errnoCounts, so its call still counts toward the success figure in flush.
        if (payInterceptErrnosStrLazy.value.contains(errno.toString())) {
            return
        }
        if (errno in payInterceptErrnos) {
            return
        }
        errnoCounts[errno] = (errnoCounts[errno] ?: 0) + 1
    }

    // 主线程调用，用于记录调用次数
    @MainThread
    fun countCall() {
        totalCallCount++
    }

    /**
     * 指定错误码单独上报
     */
    fun reportErrno(errno: Int) {
        if (payInterceptErrnosStrLazy.value.contains(errno.toString())) {
            return
        }
        if (errno in payInterceptErrnos) {
            return
        }
        ClientMonitorEvent("thumb_monitor_v2").reportError(BaseShellApplication.getContext(), errno)
    }

    /**
     * 主线程调用，将错误统计输出
     */
    @MainThread
    fun flush() {
        // With no counted calls nothing is sent, but any recorded errors are still cleared below.
        if (totalCallCount > 0) {
            // Example: 10 calls with errno 5 recorded twice and errno 7 once report 7 successes,
            // then a count of 2 for errno 5 and 1 for errno 7.
            val sum = errnoCounts.values.sum()
            // 总调用次数减去出错次数即为成功次数
            ClientMonitorEvent("thumb_monitor_v2").reportSuccess(BaseShellApplication.getContext(), totalCallCount - sum)
            errnoCounts.forEach { (errno, count) ->
                ClientMonitorEvent("thumb_monitor_v2").reportErrorCount(BaseShellApplication.getContext(), errno, count)
            }
        }
        totalCallCount = 0
        errnoCounts.clear()
    }

    fun reportSession() {
        ClientMonitorEvent("thumb_monitor_v2").reportEvent(BaseShellApplication.getContext())
    }
}
