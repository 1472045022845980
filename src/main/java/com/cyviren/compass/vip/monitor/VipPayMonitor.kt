/*
 * Reports payment error codes as failures of the "vip_pay_monitor_v2" client monitor event, and
 * flush reports a success under the same event name. A code is skipped if its decimal text is in
 * the remotely configured list or the number itself is in the fixed list. Both lists are built
 * lazily on first use.
 */
package com.cyviren.compass.vip.monitor

import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.cyviren.compass.remoteconfig.RemoteConfigHolder

class VipPayMonitor {


    private val typeToken by lazy {
        object : TypeToken<Array<String>>() {}.type
    }

    /**
     * A null parse result or any exception while reading or parsing yields an empty array, so only
     * the fixed list then filters codes.
     */
    private val payInterceptErrnosStr by lazy {
        try {
            Gson().fromJson<Array<String>>(
                RemoteConfigHolder.ConfigStore.getString("pay_errno_monitor_intercept"),
                typeToken
            ) ?: arrayOf()
        } catch (e: java.lang.Exception) {
            e.e()
            arrayOf()
        }
    }

    // 不上报监控的支付错误码
    private val payInterceptErrnos by lazy {
        arrayOf(806, 805, 803, 802, 39513, -3, -2, -1, 1, 2, 3, 7)
    }

    fun reportPayErrno(errno: Int) {
        if (errno.toString() in payInterceptErrnosStr || errno in payInterceptErrnos) {
            return
        }
        ClientMonitorEvent("vip_pay_monitor_v2").reportFailure(BaseShellApplication.getContext(), errno)
    }

    fun flush() {
        ClientMonitorEvent("vip_pay_monitor_v2").reportSuccess(BaseShellApplication.getContext())
    }

}
