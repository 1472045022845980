/*
 * Times how long the login H5 page takes to load and reports bucketed statistics events. start
 * records the clock, and reportPageFinished and reportPageLoadComplete pass the elapsed
 * milliseconds to private bucketing methods. reset clears the start, so reports are dropped until
 * start is called again.
 */
package com.cyviren.compass.login.stat

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.cyviren.compass.statistics.StatisticsReporter
import kotlinx.parcelize.Parcelize

class LoginStat {
    /**
     * Start timestamp in epoch milliseconds; -1 means no timing is in progress, and both private
     * reporters return early in that state.
     */
    private var startTime = -1L

    private fun reportH5PageFinished(loadTime: Long) {
        if (startTime < 0) return
        // Buckets are half-open ranges: 0–999 ms is under 1s, 1000–2999 ms is between 1s and 3s,
        // and anything else, such as 3200 ms, counts as over 3s.
        when (loadTime) {
            in 0 until 1000 -> StatisticsReporter.report("login_load_h5_onpagefinished_less_than_1s")
            in 1000 until 3000 -> StatisticsReporter.report("login_load_h5_onpagefinished_between_1s_and_3s")
            else -> StatisticsReporter.report("login_load_h5_onpagefinished_more_than_3s")
        }
    }

    private fun reportH5PageLoadComplete(loadTime: Long) {
        if (startTime < 0) return
        when (loadTime) {
            in 0 until 1000 -> StatisticsReporter.report("login_on_h5_pageLoadComplete_less_than_1s")
            in 1000 until 3000 -> StatisticsReporter.report("login_on_h5_pageLoadComplete_between_1s_and_3s")
            else -> StatisticsReporter.report("login_on_h5_pageLoadComplete_more_than_3s")
        }
    }

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun reportPageFinished() {
        // When the server config says the page loads online, neither page event is reported.
        if (ServerConfig.instance.getBoolean("is_login_load_online")) {
            return
        }
        reportH5PageFinished(System.currentTimeMillis() - startTime)
    }

    fun reportPageLoadComplete() {
        if (ServerConfig.instance.getBoolean("is_login_load_online")) {
            return
        }
        reportH5PageLoadComplete(System.currentTimeMillis() - startTime)
    }

    fun reset() {
        startTime = -1L
    }

    @Parcelize
    data class ExtraParams(val firstTime: Boolean) : Parcelable
}
