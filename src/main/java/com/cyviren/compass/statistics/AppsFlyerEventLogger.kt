/*
 * Sends AppsFlyer events through logEvent2, and some of them are gated by counters and timestamps
 * kept in config stores between calls. The 10G quota event fires once, guarded by a PersonalConfig
 * flag. Each threshold function raises a stored counter until it reaches its limit. On a later
 * call it checks the time of the last report, and if seven days have passed it resets the counter,
 * stores the current time and logs the event.
 */
@file:JvmName("AppsFlyerEventLogger")

package com.cyviren.compass.statistics

import com.appsflyer.AppsFlyerLib
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.architecture.config.PersonalConfig
import com.cyviren.compass.BaseApplication

fun logEvent2(key: String, map: Map<String, Any>?) {
    AppsFlyerLib.getInstance().logEvent(BaseApplication.getInstance(), key, map)
}

fun logBuyVipSuccess() {
    logEvent2("buy_vip_success", null)
}

fun logSpaceQuotaMoreThan10G() {
    if (!PersonalConfig.getInstance().contains("has_upload_quota_more_10g")) {
        PersonalConfig.getInstance()
            .putBoolean("has_upload_quota_more_10g", true)
        logEvent2("key_space_quota_more_10g", null)
    }
}

fun logUseAppMoreThan3Times() {
    val times = GlobalConfig.getInstance()
        .getInt("use_app_times")
    // The event can fire no earlier than the fourth call, when the stored count is already 3.
    // Calls made within seven days of the last report leave the count at 3 and log nothing.
    if (times < 3) {
        GlobalConfig.getInstance()
            .putInt("use_app_times", times + 1)
    } else {
        val lastUpdateTime = GlobalConfig.getInstance().getLong(
            "last_upload_use_app_time"
        )
        val currentTimeMillis = System.currentTimeMillis()
        // The literal is 604,800,000 milliseconds, which is one week and fits in an Int.
        if (currentTimeMillis - lastUpdateTime < 7 * 24 * 60 * 60 * 1000) {
            return
        } else {
            // 重置一下
            GlobalConfig.getInstance()
                .putInt("use_app_times", 0)
            GlobalConfig.getInstance()
                .putLong("last_upload_use_app_time", System.currentTimeMillis())
            logEvent2("key_use_app_more_3_times", null)
        }
    }
}

fun logWatchVideoTime(duration: Long) {
    val totalTime = GlobalConfig.getInstance().getLong("watch_video_total_time")
    // The duration is taken in seconds and converted to milliseconds. For example, a stored total
    // of 0 plus 600 seconds gives 600,000 ms, which is not below ten minutes, so the call takes
    // the else branch.
    val newTime = totalTime + duration * 1000
    if (newTime < 10 * 60 * 1000) {
        // 10分钟
        GlobalConfig.getInstance().putLong("watch_video_total_time", newTime)
    } else {
        val lastUpdateTime = GlobalConfig.getInstance().getLong(
            "last_upload_watch_video_time"
        )
        val currentTime = System.currentTimeMillis()
        // On this early return, the newly added duration is not stored.
        if (currentTime - lastUpdateTime < 7 * 24 * 60 * 60 * 1000) {
            return
        }
        GlobalConfig.getInstance().putLong("last_upload_watch_video_time", System.currentTimeMillis())
        // The total resets to 0, and the duration that crossed the threshold is not carried over.
        GlobalConfig.getInstance().putLong("watch_video_total_time", 0)
        logEvent2("key_watch_video_more_10_minutes", null)
    }
}

fun logViewMore30Photos() {
    val count = GlobalConfig.getInstance()
        .getInt("view_photo_total_pics")
    // Each call counts one viewed photo. Once the count reaches 30, it stays there until a weekly
    // report resets it.
    if (count < 30) {
        GlobalConfig.getInstance().putInt(
            "view_photo_total_pics",
            count + 1
        )
    } else {
        val lastUpdateTime = GlobalConfig.getInstance()
            .getLong("last_upload_view_photo_time")
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastUpdateTime < 7 * 24 * 60 * 60 * 1000) {
            // 7天内已经报过表，不再报
            return
        }
        GlobalConfig.getInstance()
            .putInt("view_photo_total_pics", 0)
        GlobalConfig.getInstance().putLong("last_upload_view_photo_time", System.currentTimeMillis())
        logEvent2("key_view_more_30_photos", null)
    }
}
