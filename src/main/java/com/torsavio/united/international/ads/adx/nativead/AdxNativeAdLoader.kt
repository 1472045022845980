package com.torsavio.united.international.ads.adx.nativead

import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.mainthread.MainHandlerHolder
import com.torsavio.united.international.ads.adx.AdxManager
import com.torsavio.united.international.ads.adx.helper.createRequest
import com.torsavio.united.international.ads.adx.model.AdxAdError
import com.torsavio.united.international.ads.adx.server.getAd

/**
 * Requests one native ad for a unit on the ad executor and answers on the main thread: the
 * response when the server answers with success, else an error (-2 when the request throws, -1
 * for no response, the server's errno otherwise).
 */
class AdxNativeAdLoader {

    fun loadAd(adUnit: String, placement: String, isRefresh: Boolean, listener: OnAdxNativeAdListener) {
        AdxManager.requestExecutor.execute {
            val result = runCatching { getAd(createRequest(adUnit, placement, isRefresh)) }
            d("AdxNativeAdLoader $adUnit: ${result.getOrNull() ?: result.exceptionOrNull()?.message}", "MARS_AD_LOG")
            MainHandlerHolder.mainHandler.post {
                val response = result.getOrNull()
                when {
                    result.isFailure -> listener.onLoadFailed(AdxAdError(-2, result.exceptionOrNull()?.message.orEmpty()))
                    response == null -> listener.onLoadFailed(AdxAdError(-1, "no response"))
                    !response.isSuccess -> listener.onLoadFailed(AdxAdError(response.errorNo, response.errorMsg))
                    else -> listener.onLoaded(response)
                }
            }
        }
    }
}
