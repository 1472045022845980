/*
 * Picks the download reward section out of an AdConfig, giving null when the config itself is
 * null.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.ads.reward.RewardAdConfig

/**
 * 下载奖励配置选择器
 *
 */
internal object DownloadRewardConfigSelector : (AdConfig?) -> RewardAdConfig? {
    override fun invoke(adConfig: AdConfig?): RewardAdConfig? {
        return adConfig?.downloadRewardAdConfig
    }
}
