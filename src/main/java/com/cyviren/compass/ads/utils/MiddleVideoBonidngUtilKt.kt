/*
 * Parses the config_video_middle_bonding_ad remote array once into minute triggers and tests
 * playback minutes against them. Entries with a percent sign become fractions of the total length,
 * and the others become absolute minutes; checkMinuteChanged floors seconds to minutes and only
 * consults matchesConfig when the minute differs from the last one.
 */
@file:JvmName("MiddleVideoBonidngUtilKt")

package com.cyviren.compass.ads.utils

import com.google.gson.Gson
import com.cyviren.compass.config.RemoteConfigHolder
import kotlin.math.ceil
import kotlin.math.floor

private val parsedMiddleVideoBondingConfig by lazy {
    try {
        val array: Array<String> = Gson().fromJson(RemoteConfigHolder.instance.getString("config_video_middle_bonding_ad"), Array<String>::class.java)
        Array<Number>(array.size) { index ->
            val value = array[index]
            // "50%" becomes 0.5f; any non-numeric entry throws, which leaves the whole config
            // empty.
            if (value.contains("%")) {
                value.replace("%", "").toInt().div(100f)
            } else {
                value.toInt()
            }
        }
    } catch (e: Exception) {
        arrayOf<Number>()
    }
}

fun matchesConfig(minute: Int, totalMinutes: Int): Boolean {
    return getMiddleVideoBondingConfig()
        .any {
            // With 0.5f and 25 total minutes, ceil(12.5) gives minute 13.
            when (it) {
                is Float -> ceil(totalMinutes * it).toInt() == minute
                else -> it.toInt() == minute
            }
        }
}

/**
 * 检测中贴片播放时间是否发生了变化
 *
 * @param lastMinute 上次计算时间。第一次使用时，填入0
 * @param currentSecond 当前正在播放的秒数
 * @param durationSecond 当前播放的总时长（秒）
 * @return 分钟数发生变化且新分钟数符合配置时返回true
 */
fun checkMinuteChanged(
    lastMinute: Int,
    currentSecond: Long,
    durationSecond: Long,
    newMinCall: (Int) -> Unit
): Boolean {
    val newMinute = floor(currentSecond / 60.0).toLong()
    val durMin = floor(durationSecond / 60.0).toLong()
    if (newMinute != lastMinute.toLong()) {
        newMinCall(newMinute.toInt())
        // newMinCall runs before matching, so the caller's minute updates even when no ad is due.
        return matchesConfig(newMinute.toInt(), durMin.toInt());
    }
    return false
}

/**
 * 读取到此配置信息
 */
private fun getMiddleVideoBondingConfig(): Array<Number> {
    return parsedMiddleVideoBondingConfig
}
