package com.torsavio.united.international.ads.place.banner

import android.content.Context
import android.view.View
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.init.AdUnitWrapper

/**
 * A banner place on the first of the given units. It shows only while both the user switch
 * (setEnabled) and the remote switch are on; resume starts the banner's refresh, pause stops it.
 */
class MaxSdkSlotSource(
    placement: String,
    adUnits: List<AdUnitWrapper>,
    remoteSwitch: () -> Boolean = { true }
) {

    private val slot = AdSourceFactory().createBannerAdSource(placement, adUnits, remoteSwitch)

    fun setEnabled(enabled: Boolean) = slot.setEnabled(enabled)

    fun isAvailable(): Boolean = slot.isAvailable()

    /** Loads the banner at the given width; the callback runs once it has loaded. */
    fun load(context: Context, adWidth: Int, callback: (() -> Unit)?) = slot.show(context, adWidth, callback)

    /** Without arguments the banner is loaded ahead of its page, at the screen's width in dp. */
    fun loadAd(
        context: Context = BaseShellApplication.getContext(),
        adWidth: Int = context.resources.displayMetrics.let { (it.widthPixels / it.density).toInt() },
        callback: (() -> Unit)? = null
    ) = load(context, adWidth, callback)

    /** The loaded banner, or null when the place is off or nothing was loaded. */
    fun adView(): View? = slot.getView()

    fun getBannerView(): View? = adView()

    fun onResume() = slot.release()

    fun onPause() = slot.reset()

    fun resetAd() = slot.reset()

    fun destroyAd() = slot.reset()
}
