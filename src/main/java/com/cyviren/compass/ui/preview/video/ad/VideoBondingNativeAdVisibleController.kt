/*
 * Decides, while a video plays, whether a native ad should show, based on the video length and the
 * current position in seconds. The caller polls shouldShowAd with the playback time and must call
 * incrementShownCount after each ad it shows. The count only grows, and each band in the rules
 * allows an ad only while the count is below that band's cap.
 */
package com.cyviren.compass.ui.preview.video.ad

/**
 * 所有时间单位均为秒
 * 1.视频 20 分钟~1 小时间，最大插片次数 1 次，显示位置 1/2 时长后；
 * 2.视频1小时~2小时，最大插片次数 2 次，显示位置 1/3 时长、2/3 时长后；
 * 3.视频2小时以上，最大插片次数 3 次，显示位置 1/4 时长、1/2 时长、3/4 时长后；
 *
 * android 原生广告显示
 */
class VideoBondingNativeAdVisibleController(private val videoDuration: Long) {
    //已显示广告个数
    private var shownCount = 0
    /**
     * Integer division, computed once. For 9000 s this gives 4500 for the half, 3000 and 6000 for
     * the thirds, and 2250 and 6750 for the quarters.
     */
    private val oneHalfTime by lazy { videoDuration / 2 }
    private val oneThirdTime by lazy { videoDuration / 3 }
    private val twoThirdsTime by lazy { oneThirdTime * 2 }
    private val oneQuarterTime by lazy { videoDuration / 4 }
    private val threeQuartersTime by lazy { oneQuarterTime * 3 }

    fun getShownCount() = shownCount

    fun incrementShownCount() {
        shownCount++
    }

    /**
     * [currentTime] 当前播放时间
     */
    private fun isVisibleForLongVideo(currentTime: Long): Boolean {
        // Caps of 1, 2 and 3 mean a missed earlier slot can be used later. For 9000 s with
        // shownCount 0, time 5000 falls in the second band and returns true.
        return when {
            // 1/4 到 1/2 间
            shownCount < 1 && currentTime in oneQuarterTime..oneHalfTime -> true
            // 1/2 到 3/4 间
            shownCount < 2 && currentTime in (oneHalfTime+1)..threeQuartersTime -> true
            // 3/4 到 全长
            shownCount < 3 && currentTime in (threeQuartersTime+1)..videoDuration -> true
            else -> false
        }
    }

    /**
     * [currentTime] 当前播放时间
     */
    private fun isVisibleForMediumVideo(currentTime: Long): Boolean {
        return when {
            // 1/3 到 2/3 间
            shownCount < 1 && currentTime in oneThirdTime..twoThirdsTime -> true
            // 2/3之后
            shownCount < 2 && currentTime in (twoThirdsTime+1)..videoDuration -> true
            else -> false
        }
    }

    /**
     * [currentTime] 当前播放时间
     */
    private fun isVisibleForShortVideo(currentTime: Long) : Boolean {
        // For 2400 s this returns true for any time above 1200 until one ad has been counted.
        return shownCount < 1 && currentTime > oneHalfTime
    }


    /**
     * Up to 1200 s never shows. 1201–3600 uses the short rule, 3601–7200 the medium rule, and 7201
     * or more the long rule. This method never changes shownCount.
     */
    fun shouldShowAd(currentTime: Long): Boolean {
        return if (videoDuration <= 1200L) {
            false
        } else if (videoDuration >= 7201L) {
            isVisibleForLongVideo(currentTime)
        } else if (videoDuration >= 3601L) {
            isVisibleForMediumVideo(currentTime)
        } else if (videoDuration >= 1201L) {
            isVisibleForShortVideo(currentTime)
        } else {
            false
        }
    }
}
