/*
 * Gates an interstitial placement behind a local userSwitch set through setEnabled and a
 * remoteSwitch lambda read on each check; both must be true. Both show paths report a display
 * expectation to the SDK statistics listener before this gate, so it is counted even when the ad
 * is off. Loading and showing are delegated to the InterstitialMediator, whose state LiveData is
 * exposed for observers.
 */
package com.torsavio.united.international.ads.control

import androidx.lifecycle.LiveData

import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.ivt.sendIvtInfo
import com.torsavio.united.international.ads.mediator.InterstitialMediator

open class AdController(
    private val adSource: InterstitialMediator,
    private val placement: String,
    private val remoteSwitch: () -> Boolean,
) {

    private var shownOnce: Boolean = false
    private var userSwitch: Boolean = false
    private var continuousClickInterceptor: (() -> Boolean)? = null
    private val loadState: LiveData<AdLoadState> = adSource.state

    open fun isAvailable(): Boolean {
        return userSwitch && remoteSwitch.invoke()
    }

    fun getLoadState(): LiveData<AdLoadState> {
        return loadState
    }

    /**
     * Returns only whether the mediator holds a ready ad; no ad is displayed here.
     */
    fun showAd(): Boolean {
        AdSdkInitializer.getParams()?.onStatisticsListener
            ?.reportDisplayExpect(placement)
        if (!isAvailable()) {
            return false
        }

        return adSource.hasReadyAd()
    }

    /**
     * Sends the IVT info and asks the mediator to load all sources; no display call is made.
     */
    open fun forceShow() {
        if (!isAvailable()) {
            return
        }

        // ivt 统计点
        sendIvtInfo()
        adSource.loadAll()
    }

    /** Loads the interstitials ahead of their display, while the place is available. */
    fun load() {
        if (isAvailable()) {
            adSource.loadAll()
        }
    }

    /** The name screens call [load] by, ahead of the moment they show the ad. */
    fun preload() = load()

    open fun setEnabled(enabled: Boolean) {
        userSwitch = enabled
    }

    open fun showAdIfAvailable(
        placement: String,
        filter: (() -> Unit)? = null,
        success: (() -> Unit)? = null,
    ): Boolean {
        AdSdkInitializer.getParams()?.onStatisticsListener
            ?.reportDisplayExpect(placement)
        if (!isAvailable()) {
            return false
        }

        // When either guard holds, the call returns false and shownOnce is cleared, so the next
        // call can reach the mediator.
        if (shownOnce || continuousClickInterceptor?.invoke() == true) {
            shownOnce = false
            return false
        }

        return adSource.showInterstitial(placement, filter, success)
    }
}
