/*
 * Times a login page load and logs one statistics event per check, bucketed by elapsed
 * milliseconds into under 1s, 1s to 3s, or over 3s, separately for page-finished and
 * page-load-complete. The start time is shared state: prepare() records it, stop() clears it, and
 * the report methods log nothing while it is cleared, so prepare() must run before a check for
 * anything to be logged. Both checks return early when the config flag is_login_load_online is
 * true.
 */
package com.jaldevel.drive.login.stat

import android.os.Parcel
import android.os.Parcelable
import com.jaldevel.drive.kernel.architecture.config.AppConfigStore
import com.jaldevel.drive.statistics.StatisticsLogger

class LoginStat {
    /**
     * -1 marks "not started". Any negative value suppresses reporting.
     */
    private var startTimeMillis = -1L

    data class ExtraParams(
        val firstTime: Boolean,
    ) : Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The boolean is stored as an int, 1 for true and 0 for false.
            out.writeInt(if (firstTime) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ExtraParams> {
                // Any nonzero int reads back as true, which mirrors writeToParcel.
                override fun createFromParcel(parcel: Parcel) = ExtraParams(parcel.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<ExtraParams>(size)
            }
        }
    }

    fun prepare() {
        startTimeMillis = System.currentTimeMillis()
    }

    fun stop() {
        startTimeMillis = -1L
    }

    fun checkPageFinishedDuration() {
        if (AppConfigStore.getBoolean("is_login_load_online")) {
            return
        }
        reportPageFinishedDuration(System.currentTimeMillis() - startTimeMillis)
    }

    private fun reportPageFinishedDuration(duration: Long) {
        // The elapsed time is computed before this guard, so after stop() the difference is
        // discarded here rather than in the caller.
        if (startTimeMillis < 0L) return
        // For example, a duration of 1500 ms falls in 1000..2999 and logs the 1s-to-3s event.
        // Values above 2999, and any below 0, take the else branch.
        val eventId = when (duration) {
            in 0..999 -> "login_load_h5_onpagefinished_less_than_1s"
            in 1000..2999 -> "login_load_h5_onpagefinished_between_1s_and_3s"
            else -> "login_load_h5_onpagefinished_more_than_3s"
        }
        StatisticsLogger.logEvent(eventId)
    }

    fun checkPageLoadCompleteDuration() {
        if (AppConfigStore.getBoolean("is_login_load_online")) {
            return
        }
        reportPageLoadCompleteDuration(System.currentTimeMillis() - startTimeMillis)
    }

    private fun reportPageLoadCompleteDuration(duration: Long) {
        if (startTimeMillis < 0L) return
        val eventId = when (duration) {
            in 0..999 -> "login_on_h5_pageLoadComplete_less_than_1s"
            in 1000..2999 -> "login_on_h5_pageLoadComplete_between_1s_and_3s"
            else -> "login_on_h5_pageLoadComplete_more_than_3s"
        }
        StatisticsLogger.logEvent(eventId)
    }
}
