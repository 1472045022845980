/*
 * Decides on each playback tick whether a mid-roll ad should show. checkTimeSecond asks
 * checkMinuteChanged whether playback just entered a configured minute, remembers the minutes
 * already shown to block repeats, and hands the display to the mix ad manager.
 */
package com.cyviren.compass.ads.utils

import androidx.fragment.app.FragmentActivity
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.mixout.MixShowState
import com.cyviren.compass.ads.adLog
import java.util.Collections

/**
 * 中帖片判断逻辑
 * 依据当前播放时间的分钟数来展示广告。展示过广告的分钟数会被记录下来，分钟数变化时移除旧分钟的记录
 */
class MiddleVideoBonidngUtil(private val activity: FragmentActivity) {
    @Volatile
    private var currentMinute: Int = 0

    private val shownMinutes = Collections.synchronizedSet(mutableSetOf<Int>())
    /**
     * Returns true only when the minute just changed to a configured one, that minute is not yet
     * in shownMinutes, and showAdIfAvailable returns non-null; e.g. ticks at 119 s then 120 s move
     * the minute from 1 to 2.
     */
    fun checkTimeSecond(currentSecond: Long, durationSecond: Long, function: ((MixShowState) -> Unit)? = null): Boolean {
        val needNewShow = checkMinuteChanged(currentMinute, currentSecond, durationSecond) { newMinute ->
            // 分钟发生变化时，将老分钟缓存清除掉
            adLog("[中贴片]分钟数发生了变化，原分钟=$currentMinute,新分钟数=$newMinute")
            // The old minute is dropped before currentMinute is replaced, so returning to that
            // minute later can show again.
            shownMinutes.remove(currentMinute)
            currentMinute = newMinute
        }
        // 当配置结果为true，而且当前分钟数没有在显示过广告的分钟缓存中，那么就可以展示广告了
        if (needNewShow) {
            adLog("[中贴片]配置检查通过。需要显示广告")
            if (shownMinutes.contains(currentMinute)) {
                adLog("[中贴片]因为短时间内重复显示广告的分钟数。泛起显示")
                return false
            }
            shownMinutes.add(currentMinute)
            adLog("[中贴片]开始正式显示广告")
            return AdManager.instance.mixManager().showAdIfAvailable(activity, true) { state ->
                function?.invoke(state)
            } != null
        }
        return false
    }
}
