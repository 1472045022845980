package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.torsavio.united.international.ads.init.AdInitParams
import com.cyviren.compass.ads.monitor.AdMonitor
import com.cyviren.compass.switchconfig.RemoteConfigHolder

/**
 * 获取AdInitParams的provider
 *
 */
object AdInitParamsProvider : () -> AdInitParams {

    /**
     * Builds a new AdInitParams on each call. Fetchers are passed as objects, so their values are
     * read when invoked rather than here.
     */
    override fun invoke(): AdInitParams {
        // When remote flag max_sdk_select_init is off, eviOrLi is an empty string instead of the
        // init ad unit ids.
        val enableCreateAdUnit = RemoteConfigHolder.getBoolean("max_sdk_select_init")
        return AdInitParams(
            loggedInFetcher = AdInitParamsLoggedIn,
            topActivityFetcher = AdInitParamsTopActivity,
            listener = AdMonitor.listener,
            eviOrLi = if (enableCreateAdUnit) AdNetworkIds.getInstance().getInitAdUnitIds() else "",
            application = BaseShellApplication.getContext(),
            clientType = RequestCommonParams.getClientType(),
            channel = RequestCommonParams.getChannel(),
            panPscFetcher = AdInitParamsPanPsc,
            ndutFmtFetcher = AdInitParamsNdutFmt,
            productId = "clouddrive",
            privacyUrl = "https://www.ads-privacy.example",
            termsUrl = null,
            cacheConfigFetcher = AdInitParamsCacheConfig,
            highLevelAdUnitIds = nativeBannerSmallAdUnitList + nativeManualAdUnitList,
            maxAdCountPerDayFetcher = AdInitParamsOne
        )
    }
}
