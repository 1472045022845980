/*
 * Throttles the video diff the same way DiffFrequencyJob throttles the image diff. It reads the
 * video keys is_diff_cloud_video_success and last_video_diff_time, which
 * VideoDiffJob.onSyncComplete writes, and delegates to VideoDiffJob when the request is not
 * throttled.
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
 * 视屏diff频控
 */
@Tag("VideoDiffFrequencyJob")
class VideoDiffFrequencyJob(private val params: ServiceRequest,
                       private val refresh: Boolean)
    : CloudImageJob(VideoDiffFrequencyJob::class.java.simpleName, params) {

    @Throws(RemoteException::class, IOException::class)
    override fun doExecute() {
        if (isRecentlyDiffed()) {
            receiver?.let {
                if (refresh) {
                    SystemClock.sleep(1000)
                }
                // Only the throttled path sends this reply of code 1 with an empty Bundle, one
                // second late when refresh is set.
                it.send(1, Bundle.EMPTY)
            }
            "image diff frequency, isRefresh:$refresh".d()
            return
        }
        // Constructing VideoDiffJob raises CloudImageScanState in its init. Only doExecute is
        // called, so the fallback reset in its performExecute does not run here.
        VideoDiffJob(params).doExecute()
    }

    private fun isRecentlyDiffed(): Boolean {
        if (!ConfigManager3.getInstance().getBoolean("is_diff_cloud_video_success")) {
            return false
        }
        "全量diff完成".d()
        val refreshFrequency: Long = 10000 // 刷新次数频率限制
        val frequency: Long = 60000 // 同步次数频率限制，1分钟
        // 当时间间隔小于时限制
        val lastDiffTime = ConfigManager3.getInstance().getLong("last_video_diff_time")
        val now = System.currentTimeMillis()
        return lastDiffTime.run {
            // Example: a diff 5000 ms ago is throttled both for a refresh (under 10000) and for a
            // normal sync (under 60000).
            this != -1L && (now - this).run {
                when {
                    refresh -> this < refreshFrequency
                    else -> this < frequency
                }
            }
        }
    }
}
