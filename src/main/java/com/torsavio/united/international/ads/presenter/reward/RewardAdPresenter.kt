package com.torsavio.united.international.ads.presenter.reward

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.torsavio.united.international.ads.adsource.reward.OnRewardShowListener
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.ivt.sendIvtInfo
import com.torsavio.united.international.ads.mediator.MediatorRewardAdSource

/**
 * Gates a MediatorRewardAdSource behind a local enabled flag and a remote switch.
 */
open class RewardAdPresenter(
    private val adSource: MediatorRewardAdSource,
    private val placement: String,
    private val remoteSwitch: () -> Boolean,
){
    /**
     * Starts false, so isAvailable stays false until setEnabled(true).
     */
    private var enabled = false

    fun isAvailable(): Boolean = enabled && remoteSwitch()

    fun showIfAvailable() : Boolean{
        // Reported before the check. The return value only says whether an ad is ready; nothing is
        // shown here.
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportDisplayExpect(placement)
        return if(isAvailable()){
            adSource.hasReadyAd()
        }else{
            false
        }
    }

    fun loadAd(ac: Activity, onInstall: ((Boolean) -> Unit)? = null) : Unit{
        if(isAvailable()){
            sendIvtInfo()
            adSource.attachActivity(ac, onInstall)
        }
    }

    fun setEnabled(openState: Boolean) {
        enabled = openState
    }

    /** Whether a loaded ad is waiting to be shown. */
    fun hasReadyAd(): Boolean = adSource.hasReadyAd()

    /** The name the player screens call [hasReadyAd] by. */
    fun isAdReady(): Boolean = hasReadyAd()

    /** The name the player screens call [isAvailable] by: the placement is switched on. */
    fun isEnabled(): Boolean = isAvailable()

    /** Loads the reward ad on [ac] ahead of the moment it is shown. */
    @JvmOverloads
    fun preload(ac: Activity, onInstall: ((Boolean) -> Unit)? = null) = loadAd(ac, onInstall)

    /** Drops the loaded ads, so that the next load fetches fresh ones. */
    fun clearCache() = adSource.clearCache()

    /** Whether the feature behind this placement asks for the reward ad (enabled and switched on). */
    fun needShow(): Boolean = isAvailable()

    /** Called when no ad is ready to show: starts loading one, so a later try can show it. */
    @JvmOverloads
    fun show(ac: Activity, onInstall: ((Boolean) -> Unit)? = null) = loadAd(ac, onInstall)

    fun showRewarded(ac: FragmentActivity, listener: OnRewardShowListener?, customData: String): Boolean {
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportDisplayExpect(placement)
        return  if(isAvailable()){
            adSource.show(ac, placement,listener,customData)
        }else{
            // The listener hears of a failure here only when unavailable. On the available path,
            // reporting is left to adSource.show.
            listener?.onShowFailed()
            false
        }
    }
}
