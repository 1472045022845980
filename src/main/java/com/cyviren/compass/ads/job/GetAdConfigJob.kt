/*
 * Runs a timed job that fetches the ad configuration from the server. On success it builds an
 * AdConfig from a block-close flag and the reward entry with id 3. As a side effect it saves an
 * experiment flag under "show_free_try_use" in ConfigManager3. A null response, a nonzero error
 * code and exceptions are reported to the ResultReceiver the same way as failures.
 */
package com.cyviren.compass.ads.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.ads.AdConfig
import com.cyviren.compass.ads.respone.AdConfigResponse
import com.cyviren.compass.ads.reward.RewardAdConfig
import com.cyviren.compass.ads.server.getAdConfigRequest
import com.cyviren.compass.response.ApiResponse
import java.io.IOException

/**
 * 拉取广告配置的Job
 */
@Tag("GetAdConfigJob")
internal class GetAdConfigJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetAdConfigJob") {

    /**
     * This takes the first entry whose id matches. A null list, no match or a null userCanUse
     * gives 0. For example, with entries id 1 and id 3 (userCanUse 2) and id 3, the result is
     * RewardAdConfig(2).
     */
    private fun findRewardAdConfig(id: Int, config: AdConfigResponse): RewardAdConfig {
        val rewardAd = config.rewardAds?.firstOrNull { it.id == id }
        return RewardAdConfig(rewardAd?.userCanUse ?: 0)
    }

    override fun performExecute() {
        try {
            val request = getAdConfigRequest()
            val response: ApiResponse<AdConfigResponse>? = request(commonParameters)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId}," +
                            "yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                val adConfig = response.data?.let { config ->
                    // 读取激励式广告配置
                    val rewardAdConfig = findRewardAdConfig(3, config)
                    // Only an exact 1 sets the flag; null, 0 or 2 all give false.
                    val blockAdClose = (config.blockAdClose ?: 0) == 1
                    val result = AdConfig(blockAdClose, rewardAdConfig)
                    val isAbTest = config.exp?.hitNewRewardVideo ?: false
                    // The flag is written only when data is present and before the receiver is
                    // told, so a null body or an error code leaves the stored value unchanged.
                    ConfigManager3.getInstance().putBoolean("show_free_try_use", isAbTest)
                    result
                }
                // A null data body is reported as success without an AdConfig payload.
                if (adConfig == null) {
                    receiver.right()
                } else {
                    receiver.right(adConfig)
                }

            }
        } catch (exception: Exception) {
            // An IOException from the returned value means networkWrong; any other exception means
            // wrong.
            val curException = e(exception)
            if (curException is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
