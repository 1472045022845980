package com.torsavio.united.international.ads.adx.nativead

import android.content.Context
import androidx.annotation.LayoutRes
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.adx.model.DirectAdResponse

/**
 * A directly sold ad: its text, picture and link come from the direct-ad answer; the deep link is
 * opened before the web link when there is one.
 */
class AdxNativeDirectAdView(
    context: Context,
    adxData: AdxData,
    private val directAd: DirectAdResponse
) : AdxNativeAdView(context, adxData) {

    fun fill(
        @LayoutRes layoutId: Int,
        mediaViewIds: List<Int> = emptyList(),
        adViewIds: List<Int> = emptyList(),
        callback: () -> Unit
    ) {
        bind(
            layoutId, directAd.text, null, null, directAd.materialUrl,
            directAd.deeplink?.takeIf { it.isNotEmpty() } ?: directAd.link,
            mediaViewIds, 0, adViewIds, 0, callback,
            extraClickTrackers = listOfNotNull(directAd.clickUrl),
            extraExposureTrackers = listOfNotNull(directAd.exposureUrl)
        )
    }
}
