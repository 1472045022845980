package com.cyviren.compass.ads

import com.torsavio.united.international.ads.init.AdUnit
import com.torsavio.united.international.ads.init.AdUnitWrapper

/**
 * The ad units of each network that the ad places draw from. Primary units are served by the MAX
 * mediation SDK, backup units by the server's ADX; the app-open units come from Admob and Pangle.
 * Every unit id is distinct, because ad sources are cached per unit id.
 */
object AdNetworkIds {

    private const val PREFIX = "clouddrive_"

    private fun unit(adUnit: AdUnit) = AdUnitWrapper(adUnit, PREFIX + adUnit.name.lowercase())

    @JvmStatic
    fun getInstance(): AdNetworkIds = this

    /** The MAX unit ids handed to the SDK at init, comma separated. */
    fun getInitAdUnitIds(): String = listOf(
        bannerAdUnit(), interstitialAdUnit(), coldOpenInterstitialAdUnit(), nativeBannerAdUnit(),
        nativeSmallAdUnit(), nativeMediumAdUnit(), rewardAdUnit()
    ).joinToString(",") { it.unitId }

    @JvmStatic fun bannerAdUnit() = unit(AdUnit.MAX_BANNER)
    @JvmStatic fun interstitialAdUnit() = unit(AdUnit.MAX_INTERSTITIAL)
    @JvmStatic fun backupInterstitialAdUnit() = unit(AdUnit.SERVER_ADX_INTERSTITIAL)
    @JvmStatic fun coldOpenInterstitialAdUnit() = unit(AdUnit.MAX_INTERSTITIAL_FOR_APP_COLD_OPEN)
    @JvmStatic fun nativeBannerAdUnit() = unit(AdUnit.MAX_MANUAL_NATIVE)
    @JvmStatic fun backupNativeBannerAdUnit() = unit(AdUnit.SERVER_ADX_NATIVE_BANNER_SMALL)
    @JvmStatic fun backupNativeManualAdUnit() = unit(AdUnit.SERVER_ADX_NATIVE_MANUAL)
    @JvmStatic fun nativeSmallAdUnit() = unit(AdUnit.MAX_NATIVE_SMALL)
    @JvmStatic fun backupNativeSmallAdUnit() = unit(AdUnit.SERVER_ADX_NATIVE_SMALL)
    @JvmStatic fun nativeMediumAdUnit() = unit(AdUnit.MAX_NATIVE_MEDIUM)
    @JvmStatic fun backupNativeMediumAdUnit() = unit(AdUnit.SERVER_ADX_NATIVE_MEDIUM)
    @JvmStatic fun rewardAdUnit() = unit(AdUnit.MAX_REWARD)
    @JvmStatic fun backupRewardAdUnit() = unit(AdUnit.SERVER_ADX_REWARD)

    /** App-open units shown on a hot start. */
    @JvmStatic fun admob() = unit(AdUnit.ADMOB_OPEN_APP)
    @JvmStatic fun pangle() = unit(AdUnit.PANGLE_OPEN_APP)

    /** App-open units shown on a cold start. */
    @JvmStatic fun getAdmobOpenAppId() = unit(AdUnit.ADMOB_COLD_OPEN_APP)
    @JvmStatic fun getPangleOpenAppId() = unit(AdUnit.PANGLE_COLD_OPEN_APP)
}
