/*
 * Decides whether an ADX interstitial may be shown and starts the matching full-screen activity.
 * It refuses when there is no top activity or when one of this package's interstitial activities
 * is already on top. It then records the caller's listener in the object's shared fields. Finally,
 * it chooses the image or the video activity from the first seat's material type.
 */
package com.torsavio.united.international.ads.adx.ui

import android.content.Context
import android.content.Intent
import com.torsavio.united.international.ads.adx.interstitial.AdxInterstitialListener
import com.torsavio.united.international.ads.adx.model.AdxData
import com.torsavio.united.international.ads.init.AdSdkInitializer

object AdxInterstitialLauncher {

    var interceptListener: AdxInterstitialListener? = null
    var interceptActive = false


    fun launchInterstitial(
        context: Context,
        adxData: AdxData,
        listener: AdxInterstitialListener?,
    ) {
        // A null top activity counts as a failure, as does either interstitial activity already
        // being on top, so a second interstitial is never stacked over one.
        val topActivity = AdSdkInitializer.params?.topActivity?.invoke()
        if (
            topActivity is AdxInterstitialVideoActivity ||
            topActivity is AdxInterstitialActivity ||
            topActivity == null
        ) {
            listener?.onInterstitialShowFailed(adxData, "bid_interstitial_video_page2 = true")
            return
        }
        // A still-set flag from an earlier launch makes the new listener receive
        // onInterstitialClosed before it replaces the stored listener.
        if (interceptActive) {
            listener?.onInterstitialClosed(adxData, "not error! many interceptions before")
        }
        interceptActive = true
        interceptListener = listener
        // Only the first seat is used, and a null or empty list fails after the flag and listener
        // above are already set.
        val rtbSeat = adxData.rtbSeat?.getOrNull(0)
        if (rtbSeat == null) {
            listener?.onInterstitialShowFailed(adxData, "rtbSeat null")
            return
        }
        // "img" selects the image activity, and any other value, including null, selects the video
        // activity.
        val intent = if (rtbSeat.material_type == "img") {
            Intent(context, AdxInterstitialActivity::class.java)
        } else {
            Intent(context, AdxInterstitialVideoActivity::class.java)
        }
        intent.putExtra("adx_data", adxData)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
