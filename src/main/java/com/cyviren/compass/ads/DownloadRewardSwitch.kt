/*
 * Allows the download reward ad only when its remote flag is on and the user has uses left.
 */
package com.cyviren.compass.ads

import com.torsavio.united.core.os.livedata.LiveDataUtils
import com.cyviren.compass.switchconfig.RemoteConfigHolder

/**
 * 下载奖励广告的开关
 *
 */
object DownloadRewardSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        // A null config or null value counts as 0 uses, so for example userCanUse 0 gives false.
        return RemoteConfigHolder.getBoolean("switch_reward_download")
                && (LiveDataUtils.map(AdManager.config, DownloadRewardConfigSelector).value?.userCanUse ?: 0) > 0
    }
}
