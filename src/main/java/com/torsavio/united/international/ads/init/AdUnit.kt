/*
 * Maps numeric ad-unit codes to ad networks and formats, and builds the matching ad source for
 * each format. Each factory compares the receiver's value against the listed entries' codes. When
 * a code is not supported, the factory throws DevelopException if Logger.enable is set, and
 * otherwise falls back to a Max source of that format. Interstitial sources are also kept in
 * AdSourceRegistry by unit id and reused on later calls.
 */
package com.torsavio.united.international.ads.init

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adsource.BaseAdSource
import com.torsavio.united.international.ads.adsource.LoadableAdSource
import com.torsavio.united.international.ads.adsource.INativeAdSource
import com.torsavio.united.international.ads.adsource.RewardAdSource
import com.torsavio.united.international.ads.adsource.f.AdmobBannerSource
import com.torsavio.united.international.ads.adsource.f.MaxBannerSource
import com.torsavio.united.international.ads.adsource.interstitial.AdmobAppOpenScreenAd
import com.torsavio.united.international.ads.adsource.interstitial.AdmobInterstitialScreenAd
import com.torsavio.united.international.ads.adsource.interstitial.AdxInterstitialScreenAd
import com.torsavio.united.international.ads.adsource.interstitial.MaxAppOpenScreenAd
import com.torsavio.united.international.ads.adsource.interstitial.MaxInterstitialScreenAd
import com.torsavio.united.international.ads.adsource.interstitial.PangleAppOpenScreenAd
import com.torsavio.united.international.ads.adsource.nativead.AdxNativeAd
import com.torsavio.united.international.ads.adsource.nativead.MaxNativeAd
import com.torsavio.united.international.ads.adsource.reward.MaxRewardAd
import com.torsavio.united.international.ads.adx.reward.AdxRewardAd

/**
 * Every code is distinct, so each value-based when branch below matches exactly one entry; codes
 * 10–16 and 103 are not used.
 */
enum class AdUnit(val value: Int) {
    MAX_NATIVE_MEDIUM(1),
    MAX_BANNER(2),
    ADMOB_BANNER(3),
    MAX_INTERSTITIAL(4),
    ADMOB_INTERSTITIAL(5),
    ADMOB_OPEN_APP(6),
    PANGLE_OPEN_APP(7),
    MAX_MANUAL_NATIVE(8),
    MAX_NATIVE_SMALL(9),

    MAX_REWARD(17),

    MAX_OPEN_APP(18),

    SERVER_ADX_NATIVE_SMALL(19),  //19
    SERVER_ADX_NATIVE_MEDIUM(20),  //20
    SERVER_ADX_NATIVE_MANUAL(21),  //21
    SERVER_ADX_INTERSTITIAL(22),  //22
    SERVER_ADX_NATIVE_BANNER_SMALL(23),  //23
    SERVER_ADX_REWARD(24),

    /**
     * Cold-open entries build the same source classes as their ordinary counterparts; see the
     * interstitial factory.
     */
    MAX_INTERSTITIAL_FOR_APP_COLD_OPEN(101),

    PANGLE_COLD_OPEN_APP(102),
    ADMOB_COLD_OPEN_APP(104);

    companion object

    /* -------- Banner Ads -------- */
    internal fun createBannerSourceAd(placement: String, unitId: String): BaseAdSource {
        // Only the MAX_BANNER and ADMOB_BANNER codes build a banner; every other entry reaches the
        // else branch.
        return when (value) {
            MAX_BANNER.value -> MaxBannerSource(placement, unitId)
            ADMOB_BANNER.value -> AdmobBannerSource(placement, unitId)
            else -> {
                val msg = "placement=$placement createBannerSourceAd AdUnit(${value}) not support"
                // With Logger.enable on, the unsupported unit fails loudly; with it off, the
                // caller still gets a MaxBannerSource for the same placement and unitId.
                if (Logger.enable) {
                    throw DevelopException(msg)
                } else {
                    MaxBannerSource(placement, unitId)
                }
            }
        }
    }

    /* -------- Interstitial Ads -------- */
    internal fun createInterstitialSourceAd(placement: String, unitId: String, admobCPM: Double = 0.0): LoadableAdSource {
        // The lookup is by unitId only, so an already registered source is returned whatever entry
        // or admobCPM this call uses; e.g. after MAX_INTERSTITIAL registers unit "x",
        // ADMOB_OPEN_APP with "x" gets that same MaxInterstitialScreenAd back.
        var source = AdSourceRegistry.getAdSources().get(unitId)
        if (null != source) {
            return source
        }
        source = when (value) {
            MAX_INTERSTITIAL.value -> MaxInterstitialScreenAd(unitId)
            MAX_INTERSTITIAL_FOR_APP_COLD_OPEN.value -> MaxInterstitialScreenAd(unitId)
            MAX_OPEN_APP.value -> MaxAppOpenScreenAd(unitId)
            ADMOB_INTERSTITIAL.value -> AdmobInterstitialScreenAd(unitId)
            // admobCPM, 0.0 by default, reaches only the two AdMob open-app sources.
            ADMOB_OPEN_APP.value -> AdmobAppOpenScreenAd(unitId, admobCPM)
            ADMOB_COLD_OPEN_APP.value -> AdmobAppOpenScreenAd(unitId, admobCPM)
            PANGLE_OPEN_APP.value -> PangleAppOpenScreenAd(unitId)
            PANGLE_COLD_OPEN_APP.value -> PangleAppOpenScreenAd(unitId)
            SERVER_ADX_INTERSTITIAL.value -> AdxInterstitialScreenAd(unitId)
            else -> {
                val msg = "placement=$placement AdUnit(${value}) not support"
                // Same fallback rule as banners: throw when logging is enabled, otherwise build a
                // MaxInterstitialScreenAd.
                if (Logger.enable) {
                    throw DevelopException(msg)
                } else {
                    MaxInterstitialScreenAd(unitId)
                }
            }
        }
        // The fallback source is registered as well, so later calls with this unitId reuse it.
        AdSourceRegistry.getAdSources()[unitId] = source
        return source
    }

    /* -------- Native Ads -------- */
    internal fun createNativeSourceAd(placement: String, unit: AdUnitWrapper, priorityKey: Any? = null): INativeAdSource {
        // Unlike interstitials, native sources are not looked up in or stored to the registry, so
        // each call builds a new one.
        d("native ad ${unit.unitId} $value")
        // MAX_NATIVE_MEDIUM and MAX_NATIVE_SMALL have no branch here and take the else path; all
        // four SERVER_ADX native codes share AdxNativeAd.
        return when (value) {
            MAX_MANUAL_NATIVE.value -> MaxNativeAd(placement, unit)
            SERVER_ADX_NATIVE_SMALL.value -> AdxNativeAd(placement, unit)
            SERVER_ADX_NATIVE_MEDIUM.value -> AdxNativeAd(placement, unit)
            SERVER_ADX_NATIVE_BANNER_SMALL.value -> AdxNativeAd(placement, unit)
            SERVER_ADX_NATIVE_MANUAL.value -> AdxNativeAd(placement, unit)
            else -> {
                val msg = "placement=$placement createNativeSourceAd AdUnit(${value}) not support"
                if (Logger.enable) {
                    throw DevelopException(msg)
                } else {
                    MaxNativeAd(placement, unit)
                }
            }
        }
    }

    /* -------- Reward Ads -------- */
    internal fun createRewardSourceAd(unitId: String): RewardAdSource {
        // Only MAX_REWARD and SERVER_ADX_REWARD build a reward source.
        return when (value) {
            MAX_REWARD.value -> MaxRewardAd(unitId)
            SERVER_ADX_REWARD.value -> AdxRewardAd(unitId)
            else -> {
                val msg = "createRewardSourceAd AdUnit(${value}) not support"
                if (Logger.enable) {
                    throw DevelopException(msg)
                } else {
                    // This fallback is built without the caller's unitId.
                    MaxRewardAd("")
                }
            }
        }
    }

    fun isAdxUnit(): Boolean {
        // True exactly for the six SERVER_ADX entries, codes 19–24; e.g. SERVER_ADX_REWARD(24)
        // gives true and MAX_REWARD(17) false.
        return (value == SERVER_ADX_NATIVE_SMALL.value
                ||value == SERVER_ADX_NATIVE_MEDIUM.value
                ||value == SERVER_ADX_NATIVE_MANUAL.value
                ||value == SERVER_ADX_INTERSTITIAL.value
                ||value == SERVER_ADX_NATIVE_BANNER_SMALL.value
                ||value == SERVER_ADX_REWARD.value)
    }
}
