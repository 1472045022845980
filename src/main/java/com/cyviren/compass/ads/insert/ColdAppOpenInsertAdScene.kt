/*
 * Manages the ads shown at cold app start: a Max native ad, a Max interstitial, and AdMob and
 * Pangle open-app sources. Each source is built lazily through AdSourceFactory, and the Max
 * sources are gated by an AppOpenAdConfig parsed from the "cold_app_open_ad_config" remote value.
 * loadAd triggers the Max sources and the AdMob source once their SDKs report initialized.
 * loadingSuccess emits true once every available source has reported, and hasAdToShow tells
 * whether any source can appear. showAd walks the configured priority order and falls back to the
 * Max interstitial, while setAdsEnabled switches all four sources together.
 */
package com.cyviren.compass.ads.insert

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adsource.AdLoadState
import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.AdNetworkIds
import com.cyviren.compass.ads.getInterstitialColdOpenAdUnitList
import com.cyviren.compass.ads.getNativeManualAdUnitList
import com.cyviren.compass.remoteconfig.RemoteConfigHolder

@Tag("ColdAppOpenInsertAdScene")
class ColdAppOpenInsertAdScene {

    /**
     * Parsed once, on first access. A Gson exception is logged through e(), and both an exception
     * and a null parse result fall back to a default AppOpenAdConfig, so this value is never null.
     */
    private val remoteConfig: AppOpenAdConfig by lazy {
        try {
            Gson().fromJson(
                RemoteConfigHolder.ConfigStore.getString("cold_app_open_ad_config"),
                AppOpenAdConfig::class.java
            )
        } catch (e: Exception) {
            e.e()
            null
        } ?: AppOpenAdConfig()
    }

    // Max native ad for App cold open.
    private val maxNativeAd by lazy {
        // Its gate lambda reads remoteConfig.isShowNativeAd, so first access here also parses the
        // config. The source is enabled right after creation.
        AdSourceFactory().createNativeAdSource(
            "app_cold_open_native", getNativeManualAdUnitList(), nativeAdViewBinder
        ) { remoteConfig.isShowNativeAd }.apply { setEnabled(true) }
    }

    /**
     * The binder maps view ids in layout_cold_open_native onto the parts of the native ad.
     * maxNativeAd is lazy and reads this binder only on first access, after construction has
     * already assigned it.
     */
    private val nativeAdViewBinder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(R.layout.layout_cold_open_native)
        .setTitleTextViewId(R.id.title_text_view)
        .setBodyTextViewId(R.id.body_text_view)
        .setAdvertiserTextViewId(R.id.advertiser_textView)
        .setIconImageViewId(R.id.icon_image_view)
        .setMediaContentViewGroupId(R.id.media_view_container)
        .setOptionsContentViewGroupId(R.id.ad_options_view)
        .setCallToActionButtonId(R.id.cta_button)
        .build()

    // Max interstitial ad for App cold open.
    private val maxInterstitialAd by lazy {
        AdSourceFactory().createInterstitialAdSource(
            "app_cold_open_insert", getInterstitialColdOpenAdUnitList()
        ) { remoteConfig.isShowMaxInterstitialAd }.apply { setEnabled(true) }
    }

    // Admob open app ad for App cold open.
    private val admobOpenAppAd: AdController? by lazy {
        // The gate always returns false and the source starts disabled, so only
        // setAdsEnabled(true) turns it on.
        val adUnitIdList = listOf(AdNetworkIds.getAdmobOpenAppId())
        AdSourceFactory().createInterstitialAdSource(
            "app_cold_open_insert", adUnitIdList
        ) { false }.apply { setEnabled(false) }
    }

    // Pangle open app ad for App cold open.
    private val pangleOpenAppAd by lazy {
        // Like the AdMob source, it shares the "app_cold_open_insert" placement name and starts
        // disabled. loadAd never triggers it.
        val adUnitIdList = listOf(AdNetworkIds.getPangleOpenAppId())
        AdSourceFactory().createInterstitialAdSource(
            "app_cold_open_insert", adUnitIdList
        ) { false }.apply { setEnabled(false) }
    }

    /**
     * Maps names from the priority list to interstitial-style sources. "MAX_NATIVE" is handled in
     * showAd before this is called.
     */
    private fun getInterstitialAdByPlatform(platform: String): AdController? {
        return when (platform) {
            "MAX_INTERSTITIAL" -> maxInterstitialAd
            "ADMOB_OPEN_APP" -> admobOpenAppAd
            "PANGLE_OPEN_APP" -> pangleOpenAppAd
            // Unknown platform: falls back to the max interstitial ad, but fails fast while logging is enabled.
            else -> maxInterstitialAd.also {
                if (Logger.enable) {
                    throw DevelopException("ColdAppOpenInsertAdScene interstitialAd === null")
                }
            }
        }
    }

    fun hasAdToShow(): Boolean {
        // A null AdManager config value counts as not blocking. When blockAdClose is true, the
        // result is false even if ads are available.
        val configBlockClose = AdManager.instance.config.value?.blockAdClose == true
        return !configBlockClose &&
            (maxInterstitialAd.isAvailable() ||
                admobOpenAppAd?.isAvailable() == true ||
                pangleOpenAppAd.isAvailable() ||
                maxNativeAd.isAvailable())
    }

    /**
     * Built once, on first access, so only sources that are available at that moment are tracked.
     * Each tracked platform starts as false and flips to true on its own signal, and result
     * becomes true once the map is non-empty and all entries are true. If no source is available,
     * the map stays empty and the LiveData never emits. Example: interstitial and native available
     * gives two false entries; interstitial SUCCESS makes one true, which is not enough; a
     * non-null native state makes both true, and true is emitted.
     */
    val loadingSuccess by lazy {
        MediatorLiveData<Boolean>().also { result ->
            val exceptPlatformsLoadSuccess = mutableMapOf<String, Boolean>()
            val checkLoadingSuccess = {
                if (exceptPlatformsLoadSuccess.isNotEmpty() && exceptPlatformsLoadSuccess.all { it.value }) {
                    result.value = true
                }
            }
            if (maxInterstitialAd.isAvailable()) {
                exceptPlatformsLoadSuccess["MAX_INTERSTITIAL"] = false
                // MediatorLiveData throws if one source is added twice with different observers,
                // so any earlier registration is removed first.
                result.removeSource(maxInterstitialAd.getLoadState())
                result.addSource(maxInterstitialAd.getLoadState()) {
                    if (it == AdLoadState.SUCCESS) {
                        exceptPlatformsLoadSuccess["MAX_INTERSTITIAL"] = true
                    }
                    checkLoadingSuccess()
                }
            }
            if (admobOpenAppAd?.isAvailable() == true) {
                exceptPlatformsLoadSuccess["ADMOB_OPEN_APP"] = false
                result.removeSource(admobOpenAppAd!!.getLoadState())
                result.addSource(admobOpenAppAd!!.getLoadState()) {
                    if (it == AdLoadState.SUCCESS) {
                        exceptPlatformsLoadSuccess["ADMOB_OPEN_APP"] = true
                    }
                    checkLoadingSuccess()
                }
            }
            if (pangleOpenAppAd.isAvailable()) {
                exceptPlatformsLoadSuccess["PANGLE_OPEN_APP"] = false
                result.removeSource(pangleOpenAppAd.getLoadState())
                result.addSource(pangleOpenAppAd.getLoadState()) {
                    if (it == AdLoadState.SUCCESS) {
                        exceptPlatformsLoadSuccess["PANGLE_OPEN_APP"] = true
                    }
                    checkLoadingSuccess()
                }
            }
            if (maxNativeAd.isAvailable()) {
                exceptPlatformsLoadSuccess["MAX_NATIVE"] = false
                result.removeSource(maxNativeAd.getLoadState())
                result.addSource(maxNativeAd.getLoadState()) {
                    // For the native source, any non-null state counts, not only SUCCESS as with
                    // the interstitials.
                    if (it != null) {
                        exceptPlatformsLoadSuccess["MAX_NATIVE"] = true
                    }
                    checkLoadingSuccess()
                }
            }
        }
    }

    fun showAd(
        activity: FragmentActivity,
        parentLayout: ViewGroup,
        onRealShowNative: (() -> Unit)?,
        onAdExposureVirtual: (() -> Unit)?,
        onInsertShowClosed: (() -> Unit)?
    ): Boolean {
        // filterNotNull drops null entries. A null or empty list falls back to
        // defaultPrioritySort().
        val finalTypeList = remoteConfig.prioritySort?.filterNotNull().let {
            if (it.isNullOrEmpty()) AppOpenAdConfig.defaultPrioritySort() else it
        }
        for (platform in finalTypeList) {
            if ("MAX_NATIVE" == platform) {
                if (maxNativeAd.show()) {
                    // The native ad is placed in parentLayout, and onRealShowNative runs only on
                    // this path.
                    maxNativeAd.showInLayout(activity, parentLayout, null)
                    onRealShowNative?.invoke()
                    return true
                }
            } else {
                // Unknown names reach the else branch of getInterstitialAdByPlatform.
                val ad = getInterstitialAdByPlatform(platform)
                // Once a source's showAd() passes, its showAdIfAvailable result is returned as is,
                // even when false, and later platforms are not tried.
                if (ad != null && ad.showAd()) {
                    return ad.showAdIfAvailable(
                        "app_cold_open_insert",
                        onInsertShowClosed
                    )
                }
            }
        }
        // if show failure, force show max interstitial ad.
        return maxInterstitialAd.showAdIfAvailable(
            "app_cold_open_insert",
            onInsertShowClosed
        ).also {
            // The monitor event is reported only when the fallback interstitial actually shows.
            if (it) {
                ClientMonitorEvent("monitor_cold_open_ad_rate").report(BaseShellApplication.getContext())
            }
        }
    }

    fun loadAd(activity: FragmentActivity) {
        // The Max sources are triggered only after the Max SDK is initialized. The AdMob source
        // waits on the general initializer check.
        if (AdSdkInitializer.isMaxInitialized()) {
            maxInterstitialAd.forceShow()
            maxNativeAd.showWithIvt(true)
        }
        if (AdSdkInitializer.isInitialized()) {
            admobOpenAppAd?.forceShow()
        }
    }

    fun setAdsEnabled(enabled: Boolean) {
        // This applies to all four sources, including the AdMob and Pangle ones that start
        // disabled.
        maxInterstitialAd.setEnabled(enabled)
        admobOpenAppAd?.setEnabled(enabled)
        pangleOpenAppAd.setEnabled(enabled)
        maxNativeAd.setEnabled(enabled)
    }
}
