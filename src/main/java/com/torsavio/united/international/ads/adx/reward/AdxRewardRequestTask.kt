/*
 * Performs one blocking ad request for an ad unit and turns the outcome into exactly one listener
 * callback: onAdLoaded with data that has at least one seat, or onLoadError with a numeric code.
 * RewardAdRequester runs it on AdxManager's request executor, so the callbacks arrive on the
 * thread running the task.
 */
package com.torsavio.united.international.ads.adx.reward

import com.torsavio.kotlin.extension.d
import com.torsavio.united.international.ads.adx.AdxLoadListener
import com.torsavio.united.international.ads.adx.AdxRunnable
import com.torsavio.united.international.ads.adx.helper.createRequest
import com.torsavio.united.international.ads.adx.model.AdxAdLoadError
import com.torsavio.united.international.ads.adx.model.AdxResponse
import com.torsavio.united.international.ads.adx.server.getAd

class AdxRewardRequestTask(
    private val adUnitId: String,
    private val listener: AdxLoadListener?
) : AdxRunnable() {

    override fun run() {
        // Any exception from building or sending the request, including a failed cast of the
        // result, is captured here rather than thrown from run.
        val result = runCatching {
            getAd(createRequest(adUnitId)) as AdxResponse?
        }
        result.exceptionOrNull()?.let {
            "AdxRewardAdRequestTask onFailure: ${it.message}".d("MARS_AD_LOG")
            listener?.onLoadError(AdxAdLoadError(-2,it.message ?: ""))
        }
        if (result.isSuccess) {
            val adxResponse = result.getOrNull()
            "AdxRewardAdRequestTask onSuccess: $adxResponse".d("MARS_AD_LOG")
            val data = adxResponse?.data

            // Error codes are -2 for an exception, -3 for success with no seats, the server's
            // errorNo on failure, and -1 for a null response. When isSuccess is true but data is
            // null, error -3 is reported.
            if (adxResponse?.isSuccess == true && data != null) {
                // A successful response with a null or empty seat list counts as a load error, so
                // handleAdLoaded in AdxRewardAd normally receives at least one seat.
                if (data.rtbSeat.isNullOrEmpty()) {
                    listener?.onLoadError(AdxAdLoadError(-3))
                } else {
                    listener?.onAdLoaded(data)
                }
            } else if (adxResponse?.isSuccess == false) {
                listener?.onLoadError(AdxAdLoadError(adxResponse.errorNo))
            } else if (adxResponse == null) {
                listener?.onLoadError(AdxAdLoadError(-1))
            } else {
                listener?.onLoadError(AdxAdLoadError(-3))
            }

        }
    }

}
