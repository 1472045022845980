/*
 * Starts the reward video activity for the first seat of an ADX bid. It stores the listener in
 * rewardListener, which AdxRewardVideoActivity reads for its callbacks and clears in onDestroy.
 */
package com.torsavio.united.international.ads.adx.ui

import android.content.Context
import android.content.Intent
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.reward.AdxRewardListener

object AdxRewardLauncher {

    var rewardListener: AdxRewardListener? = null

    fun launchRewardVideo(
        context: Context,
        adxData: AdxData,
        listener: AdxRewardListener?,
    ) {
        // The listener is stored before any check, so it stays set even when the launch fails
        // below.
        rewardListener = listener
        val rtbSeat = adxData.rtbSeat?.getOrNull(0) ?: let {
            listener?.onRewardShowFailed(adxData, "rtbSeat null")
            return
        }
        if (rtbSeat.ad_type != "reward_video") {
            listener?.onRewardShowFailed(adxData, "ad_type is not reward")
            return
        }
        val intent = Intent(context, AdxRewardVideoActivity::class.java)
        intent.putExtra("adx_data", adxData)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
