package com.torsavio.united.international.ads.adx.nativead

import com.torsavio.united.international.ads.adx.model.AdxAdError
import com.torsavio.united.international.ads.adx.model.AdxResponse

/** Result of one native ad request; called on the main thread. */
interface OnAdxNativeAdListener {
    fun onLoaded(nativeAdResponse: AdxResponse)

    fun onLoadFailed(error: AdxAdError)
}
