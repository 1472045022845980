package com.torsavio.united.international.ads.presenter.common

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.ivt.sendIvtInfo
import com.torsavio.united.international.ads.mediator.AdMediator
import com.torsavio.united.international.ads.statistics.AdVisibleMonitor
import java.lang.ref.WeakReference

/**
 * Wraps an AdMediator behind two gates, a local enabled flag and a remote switch. Both must hold
 * before anything is shown or loaded.
 */
class MonitoredAdPresenter(
    private val sourceAd: AdMediator,
    private val remoteSwitch: () -> Boolean,
    private val placement: String,
    private val payload: Any? = null,
    private val visibleMonitor: AdVisibleMonitor = AdVisibleMonitor(placement)  //监控可见的时候，需要传
) {

    /**
     * Exposes the mediator's state LiveData as it is, without wrapping it.
     */
    val visibilityState: LiveData<Int> = sourceAd.getStateLiveData()
    private var enabled = false
    /**
     * remoteSwitch is read on every access, so a remote change applies without calling setEnabled
     * again.
     */
    fun isAvailable(): Boolean = enabled && remoteSwitch()

    fun show(autoRefresh: Boolean = false): Boolean {
        // The expected-display report is sent before the availability check, so it is counted even
        // when nothing is shown.
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportDisplayExpect(placement)
        return if (isAvailable()) {  //判断是否可用
            sourceAd.tryShow(autoRefresh)
        } else {
            false
        }
    }

    fun showWithIvt(autoRefresh: Boolean = false) {
        if (isAvailable()) {
            sendIvtInfo()
            sourceAd.setAutoRefresh(autoRefresh)
        }
    }

    fun setEnabled(openState: Boolean) {
        enabled = openState
    }

    /**
     * Tells the visible-time monitor whether this ad's place is on screen now; hiding it closes an
     * open visible span (its duration is reported).
     */
    fun setVisible(visible: Boolean) = visibleMonitor.onAdViewShowStateChanged(visible)

    /** Marks that the page opened next (e.g. the upload toast after a pick) may show this ad. */
    private var shouldShow = false

    fun setShouldShow(show: Boolean) {
        shouldShow = show
    }

    /** Set when the user closed the ad that this place showed. */
    private var closed = false

    fun setClosed(closed: Boolean) {
        this.closed = closed
    }

    /** Set when a show was expected but the ad could not be shown; the page clears it on return. */
    private var showMissed = false

    fun setShowMissed(missed: Boolean) {
        showMissed = missed
    }

    /** The local switch in property form; setEnabled sets the same flag. */
    var isEnabled: Boolean
        @JvmName("enabledFlag") get() = enabled
        @JvmName("changeEnabled") set(value) {
            enabled = value
        }

    fun isEnabled(): Boolean = enabled

    /** Whether an ad is loaded or cached for this placement; nothing is reserved. */
    fun isAdReady(): Boolean = sourceAd.tryShow(false)

    /** Whether the place is switched on locally and remotely ([isAvailable]), as the exit dialog asks. */
    fun isAdEnabled(): Boolean = isAvailable()

    /** Whether an ad is ready; [reserve] is handed to the source's readiness check. */
    fun isAdReady(reserve: Boolean): Boolean = sourceAd.tryShow(reserve)

    fun isShowReady(): Boolean = isAvailable() && isAdReady()

    /** Whether an ad can be shown for this placement now (on and loaded). */
    fun isAvailableFor(): Boolean = isShowReady()

    /** Shows (reserves) an ad again, as show does. */
    fun refreshAd(autoRefresh: Boolean = false): Boolean = show(autoRefresh)

    fun showDefault(): Boolean = show()

    /** Loads ads ahead of their display, while the place is available. */
    fun preload(autoRefresh: Boolean = false) {
        if (isAvailable()) {
            sourceAd.setAutoRefresh(autoRefresh)
        }
    }

    /** Has the mediator load fresh ads for the next display. */
    fun setNeedRefresh(needRefresh: Boolean) = preload(needRefresh)

    /** The mediator's state stream, which changes whenever its ads are loaded or refreshed. */
    fun getLoadState(): LiveData<Int> = visibilityState

    /**
     * @param parentLayout 广告View所在的布局
     * @param adShow 广告展示回调
     */
    fun showInLayout(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        adShow: WeakReference<(() -> Unit)?>? = null
    ) {
        AdSdkInitializer.getParams()?.onStatisticsListener?.reportDisplayExpect(placement)
        if (isAvailable()) {
            //监控可见
            visibleMonitor.startMonitor(parentLayout, activity)
            sourceAd.showAd(activity, parentLayout, placement, payload, false,adShow)
        }
    }

    /** Whether an ad is on and loaded, so that [showAd] puts one on screen. */
    fun isAdAvailable(): Boolean = isShowReady()

    /** Whether the place is on and an ad is ready; [reserve] is handed to the source's readiness check. */
    fun isAdAvailable(reserve: Boolean): Boolean = isAvailable() && isAdReady(reserve)

    /** Whether an ad is loaded or cached for this placement (see [isAdReady]). */
    fun hasCachedAd(reserve: Boolean): Boolean = isAdReady(reserve)

    /** The local switch under the share-link pages' name; see [setEnabled]. */
    fun setAdEnabled(enabled: Boolean) = setEnabled(enabled)

    /** Shows the ad in [parentLayout] (see [showInLayout]). */
    fun showAd(activity: FragmentActivity, parentLayout: ViewGroup, adShow: WeakReference<(() -> Unit)?>?) =
        showInLayout(activity, parentLayout, adShow)

    /** Loads an ad for a later show. */
    @JvmOverloads
    fun loadAd(autoRefresh: Boolean = false) = preload(autoRefresh)
}
