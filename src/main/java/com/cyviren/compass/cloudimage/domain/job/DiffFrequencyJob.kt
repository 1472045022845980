/*
 * Throttles the incremental album diff: once a first full diff has been recorded, a request that
 * comes too soon after the last diff gets a reply of code 1 with an empty Bundle instead of
 * running CloudImageDiffJob. It runs inside CloudImageJob.performExecute, so it is reached only
 * after the login check there.
 */
package com.cyviren.compass.cloudimage.domain.job

import android.os.Bundle
import android.os.SystemClock
import com.jaldevel.drive.base.service.ServiceRequest
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.exception.RemoteException
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import java.io.IOException

/**
 * 相册差量频控
 */
@Tag("DiffFrequencyJob")
class DiffFrequencyJob(private val params: ServiceRequest,
                       private val refresh: Boolean)
    : CloudImageJob(DiffFrequencyJob::class.java.simpleName, params) {

    @Throws(RemoteException::class, IOException::class)
    override fun doExecute() {
        if (isRecentlyDiffed()) {
            receiver?.let {
                if (refresh) {
                    SystemClock.sleep(1000)
                }
                it.send(1, Bundle.EMPTY)
            }
            "image diff frequency, isRefresh:$refresh".d()
            return
        }
        // Runs the diff inline on this thread, so its RemoteException or IOException reaches the
        // handler in CloudImageJob.performExecute.
        CloudImageDiffJob(params).doExecute()
    }

    private fun isRecentlyDiffed(): Boolean {
        if (!ConfigManager3.getInstance().getBoolean("is_diff_cloud_image_success")) {
            return false
        }
        "全量diff完成".d()
        val refreshFrequency: Long = 10000 // 刷新次数频率限制
        val frequency: Long = 60000 // 同步次数频率限制，1分钟
        // 当时间间隔小于时限制
        val lastDiffTime = ConfigManager3.getInstance().getLong("last_image_diff_time")
        val now = System.currentTimeMillis()
        return lastDiffTime.run {
            // -1 means no recorded diff time, which never throttles. Example: a diff 30000 ms ago
            // is throttled for a normal sync (under 60000) but not for a refresh (not under
            // 10000).
            this != -1L && (now - this).run {
                when {
                    refresh -> this < refreshFrequency
                    else -> this < frequency
                }
            }
        }
    }
}
