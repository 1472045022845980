package com.cyviren.compass.ads

import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.torsavio.united.international.ads.init.ADInitParams
import com.cyviren.compass.business.paths.AppConfig
import com.cyviren.compass.ads.monitor.AdMonitor
import com.cyviren.compass.switchconfig.RemoteConfigHolder

/**
 * 获取AdInitParams的provider
 *
 */
object AdInitParamsProvider : () -> ADInitParams {

    /**
     * Builds a new ADInitParams on each call. Fetchers are passed as objects, so their values are
     * read when invoked rather than here.
     */
    override fun invoke(): ADInitParams {
        // When remote flag max_sdk_select_init is off, eviOrLi is an empty string instead of the
        // init ad unit ids.
        val enableCreateAdUnit = RemoteConfigHolder.getBoolean("max_sdk_select_init")
        return ADInitParams(
            isLogin = AdInitParamsLoggedIn,
            topActivity = AdInitParamsTopActivity,
            onStatisticsListener = AdMonitor.listener,
            maxHighSpeedUnitId = if (enableCreateAdUnit) AdNetworkIds.getInstance().getInitAdUnitIds() else "",
            applicationContext = BaseShellApplication.getContext(),
            clientType = RequestCommonParams.getClientType(),
            channel = RequestCommonParams.getChannel(),
            panPSC = AdInitParamsPanPsc,
            panNdutFmt = AdInitParamsNdutFmt,
            // The ad API is served by the app's server, whose base address is a setting.
            domain = AppConfig.getBaseUrl(),
            nativeAdCacheConfig = AdInitParamsCacheConfig,
            nativeUnitIds = getNativeBannerSmallAdUnitList() + getNativeManualAdUnitList(),
            adxWtCurrentCount = AdInitParamsOne
        )
    }
}
