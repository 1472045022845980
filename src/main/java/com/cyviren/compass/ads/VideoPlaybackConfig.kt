/*
 * Holds two Gson-named playback values. Its companion keeps a daily count of reward videos for
 * each placement, stored in ConfigManager3 as a "millis,count" string. recordRewardVideoCount
 * writes that string, and getRewardVideoCount reads it without writing.
 */
package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.system.TimeProvider
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.gson.annotations.SerializedName

/**
 * 视频播放配置类
 * 管理视频播放、倍速和看广告的相关配置
 */
class VideoPlaybackConfig(
    @SerializedName("video_quality") val videoQuality: Int,
    @SerializedName("video_speed_up") val videoSpeedUp: Int
) {
    companion object {
        internal val DEFAULT = VideoPlaybackConfig(10, 10)

        fun getDefault(): VideoPlaybackConfig = DEFAULT

        /**
         * A record from the same day is incremented and stamped with the current time; e.g. a
         * record from earlier today holding 4 becomes "now,5", while one from yesterday becomes
         * "now,1".
         */
        fun recordRewardVideoCount(placement: String) {
            val key = "reward_video_count_record_$placement"
            val todayDate = TimeProvider.getCurrentTimeMillis()
            val countStr = ConfigManager3.getInstance().getString(key)
            val countParts = countStr?.split(",")
            // A missing or malformed value parses to date 0 and count 0, which falls on a day
            // other than today, so the count restarts at 1.
            val recordDate = countParts?.getOrNull(0)?.toLongOrNull() ?: 0L
            val count = countParts?.getOrNull(1)?.toIntOrNull() ?: 0
            val isSameDay = TimeUtil.isSameDay(todayDate, recordDate)
            if (isSameDay) {
                ConfigManager3.getInstance().putString(key, "$todayDate,${count + 1}")
            } else {
                ConfigManager3.getInstance().putString(key, "$todayDate,1")
            }
        }

        fun getRewardVideoCount(placement: String): Int {
            val key = "reward_video_count_record_$placement"
            val todayDate = TimeProvider.getCurrentTimeMillis()
            val countStr = ConfigManager3.getInstance().getString(key)
            val countParts = countStr?.split(",")
            val recordDate = countParts?.getOrNull(0)?.toLongOrNull() ?: 0L
            val count = countParts?.getOrNull(1)?.toIntOrNull() ?: 0
            val isSameDay = TimeUtil.isSameDay(todayDate, recordDate)
            // A stale day returns 0 but leaves the stored value in place; the next record call
            // overwrites it.
            return if (isSameDay) count else 0
        }
    }
}
