package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicInteger
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.util.TimeUtil
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.insert.PlayVideoExitAdConfig

/**
 * 退出广告管理 - 管理视频详情页退出时插屏广告
 */

var exitAdIndex = 0
    private set

val exitInsertAdConfig: PlayVideoExitAdConfig by lazy {
    PlayVideoExitAdConfig.fromConfigKey("exit_video_detail_insert_ad_config")
}

val lastShowExitAdTime: Long
    get() = ConfigManager2.getInstance().getLong("last_show_exit_video_detail_insert_ad_time", 0L)

val exitAdCount = MutableLiveData(0)

private val pendingExitAdCount = AtomicInteger(0)

/**
 * This is a per-day counter. If the last show was not today, the stored count is reset to 0. For
 * example, three shows yesterday make the first call today return 0.
 */
fun getExitAdShowCount(): Int {
    val isToday =
        TimeUtil.isToday(lastShowExitAdTime)
    return if (!isToday) {
        ConfigManager2.getInstance().putInt("show_exit_video_detail_insert_ad_count", 0)
        0
    } else {
        ConfigManager2.getInstance()
            .getInt("show_exit_video_detail_insert_ad_count", 0)
    }
}

fun setExitAdCount() {
    // postValue delivers asynchronously, so the count is kept in an atomic counter rather than
    // read back from the LiveData.
    exitAdCount.postValue(pendingExitAdCount.incrementAndGet())
}

fun setExitAdIndex(value: Int) {
    exitAdIndex = value
}

fun setLastShowExitAdTime(value: Long) {
    ConfigManager2.getInstance()
        .putLong("last_show_exit_video_detail_insert_ad_time", value)
}

fun saveExitAdShow(count: Int) {
    setLastShowExitAdTime(System.currentTimeMillis())
    ConfigManager2.getInstance()
        .putInt("show_exit_video_detail_insert_ad_count", count)
}

fun tryShowExitAd() {
    // The count and timestamp are saved only when showAd() is true, and before the ad is shown.
    // Shows later the same day keep adding to the count.
    if (AdManager.getExitVideoDetailInsertAd().showAd()) {
        saveExitAdShow(getExitAdShowCount() + 1)
        AdManager.getExitVideoDetailInsertAd()
            .showAdIfAvailable("exit_video_detail_insert")
    }
}

// The getter forms that the detail page calls (the properties keep their own JVM getters).
@JvmName("readExitAdIndex")
fun getExitAdIndex(): Int = exitAdIndex

@JvmName("readExitInsertAdConfig")
fun getExitInsertAdConfig(): PlayVideoExitAdConfig = exitInsertAdConfig

@JvmName("readExitAdCount")
fun getExitAdCount(): MutableLiveData<Int> = exitAdCount

/** Counts one more start of a detail page (see [setExitAdCount]). */
fun incrementExitAdCount() = setExitAdCount()
