/*
 * Turns lists of AdUnitWrapper into the objects that serve each ad format, with each wrapper's
 * adUnit building the format-specific source for its unitId. A banner uses only the first wrapper
 * inside an AdSlot. An interstitial adds up to three sources to an InterstitialMediator inside an
 * AdController. Native passes the whole list to MediatorNativeAdSource. Reward takes two steps:
 * createMediatorRewardSource builds the mediator, then createRewardAdSource wraps it. The empty
 * and limit checks throw DevelopException only when Logger.enable is true. The remoteSwitch lambda
 * is passed through unchanged.
 */
package com.torsavio.united.international.ads.init

import com.torsavio.kotlin.extension.Logger
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.slot.AdSlot
import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.torsavio.united.international.ads.presenter.reward.RewardAdPresenter
import com.torsavio.united.international.ads.mediator.InterstitialMediator
import com.torsavio.united.international.ads.mediator.MediatorNativeAdSource
import com.torsavio.united.international.ads.mediator.MediatorRewardAdSource

/**
 * 广告源工厂
 * 负责创建不同类型的广告源和管理器
 */
class AdSourceFactory {

    /**
     * 创建横幅广告源
     */
    fun createBannerAdSource(
        placement: String,
        adUnits: List<AdUnitWrapper>,
        remoteSwitch: () -> Boolean
    ): AdSlot {

        if (adUnits.isEmpty() && Logger.enable) {
            throw DevelopException("placement=$placement adUnits = empty")
        }

        // Only the first wrapper is used, and first() requires at least one. Any further units are
        // ignored.
        val adSource = adUnits.first().run {
            adUnit.createBannerSourceAd(
                placement,
                unitId,
            )
        }

        return AdSlot(
            placement,
            adSource,
            remoteSwitch
        )
    }

    /**
     * 创建插页广告源
     */
    fun createInterstitialAdSource(
        placement: String, adUnits: List<AdUnitWrapper>,
        remoteSwitch: () -> Boolean
    ): AdController {

        if (adUnits.isEmpty() && Logger.enable) {
            throw DevelopException("placement=$placement adUnits = empty")
        }

        val mediator = InterstitialMediator()
        // Sources are added in list order. With five wrappers, indexes 0–2 are added. At index 3,
        // logging builds throw, after three sources are already in the mediator. Other builds drop
        // the rest silently.
        adUnits.forEachIndexed { index, adUnit ->
            if (index < 3) {
                // The ecpmLimitPrice of each wrapper, 0.0 by default, is passed to its
                // interstitial source.
                mediator.addSource(
                    adUnit.adUnit.createInterstitialSourceAd(
                        placement,
                        adUnit.unitId,
                        adUnit.ecpmLimitPrice
                    )
                )
            } else {
                if (Logger.enable) {
                    throw DevelopException("MAX_SOURCE_COUNT_LIMIT = 3")
                }
            }
        }

        return AdController(
            mediator,
            placement,
            remoteSwitch
        )
    }

    /**
     * 创建原生广告源
     */
    fun createNativeAdSource(
        placement: String,
        adUnits: List<AdUnitWrapper>,
        testPayloadMap: Any?,
        remoteSwitch: () -> Boolean
    ): MonitoredAdPresenter {

        // No empty check is made here. The full list, including ratio, is left to
        // MediatorNativeAdSource.
        val adSource = MediatorNativeAdSource(
            placement,
            adUnits
        )

        return MonitoredAdPresenter(
            adSource,
            remoteSwitch,
            placement,
            testPayloadMap
        )
    }

    /**
     * 创建激励广告
     */
    fun createRewardAdSource(
        mediatorRewardAdSource: MediatorRewardAdSource,
        placement: String,
        remoteSwitch: () -> Boolean
    ): RewardAdPresenter {

        // This catches a mediator built from an empty list by createMediatorRewardSource.
        if (mediatorRewardAdSource.hasNoSources() && Logger.enable) {
            throw DevelopException("placement=$placement adUnits = empty")
        }

        return RewardAdPresenter(
            mediatorRewardAdSource,
            placement,
            remoteSwitch
        )
    }

    fun createMediatorRewardSource(adUnits: List<AdUnitWrapper>): MediatorRewardAdSource {
        val adSource = MediatorRewardAdSource()
        // An empty list gives a mediator with no sources rather than an error.
        if (adUnits.isEmpty()) return adSource
        adUnits.forEach { adUnit ->
            adSource.addSource(
                adUnit.run {
                    // Reward sources get only the unitId; placement and ecpmLimitPrice are not
                    // passed.
                    this.adUnit.createRewardSourceAd(
                        unitId
                    )
                }
            )
        }
        return adSource
    }
}
