package com.cyviren.compass

import com.cyviren.compass.config.RemoteConfigHolder

/**
 * The features the server switches on: the remote config "feature_switch" holds one bit per
 * feature; a feature is on when every bit of its mask is set.
 */
object FeatureSwitch {
    private const val KEY = "feature_switch"

    @JvmStatic
    fun isEnabled(bitMask: Int): Boolean {
        val bits = RemoteConfigHolder.ConfigStore.getLong(KEY)
        return bits and bitMask.toLong() == bitMask.toLong()
    }

    /**
     * The group of the share-link video play experiment (remote config "video_play_ab"): in group
     * 2 a shared video is saved to the drive first and the saved copy plays.
     */
    @JvmStatic
    fun getVideoPlayAbValue(): Long = RemoteConfigHolder.ConfigStore.getLong("video_play_ab")
}
