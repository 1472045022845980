package com.cyviren.compass.ads.mixout

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.facebook.ads.AdOptionsView
import com.valnetec.drive.R
import com.cyviren.compass.ads.createOptionsBinder

/** A caller's state callback, stored under the key it was registered with. */
internal class MixShowCallback(val key: String?, val callback: (MixShowState) -> Unit)

/**
 * The process-wide state of the mix-out scenes, keyed by the showing activity's toString(): the
 * type each activity is showing, the activities already observed for destroy, and each activity's
 * callbacks by callback key. Used on the main thread only.
 */
internal object MixOutRegistry {
    private val shownTypes = HashMap<String, MixShowType?>()
    private val observedKeys = HashSet<String>()
    private val callbacks = HashMap<String, MutableMap<String, MixShowCallback>>()

    fun shownTypes(): MutableMap<String, MixShowType?> = shownTypes

    fun observedKeys(): MutableSet<String> = observedKeys

    fun callbacks(): MutableMap<String, MutableMap<String, MixShowCallback>> = callbacks

    /** Hands [state] to the callback of [callKey] under [lifeKey]; nothing happens when there is none. */
    fun dispatch(lifeKey: String, callKey: String, state: MixShowState) {
        callbacks[lifeKey]?.get(callKey)?.callback?.invoke(state)
    }

    /**
     * The view binder of the full-screen native ads: the vertical (portrait) one fills the screen,
     * the horizontal (landscape) one uses the wide manual layout.
     */
    fun nativeAdOptions(orientation: AdOptionsView.Orientation): MaxNativeAdViewBinder =
        createOptionsBinder(
            if (orientation == AdOptionsView.Orientation.VERTICAL) R.layout.layout_cold_open_native
            else R.layout.layout_max_manual_native_250h
        )
}
