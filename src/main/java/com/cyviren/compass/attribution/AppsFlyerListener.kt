/*
 * Turns the attribution result that the AppsFlyer SDK delivers into stored settings, a deep-link
 * jump and statistics. On success it records the media source, first-launch flag, deep-link value,
 * campaign and invite code in GlobalConfig or PersonalConfig. On first launch it also extracts a
 * bid from the ad set, pushes it to the login LiveData and routes any af_dp link. DeepLinkManager
 * later reads the stored deep_link_value. Both failure callbacks report the same error event.
 */
package com.cyviren.compass.attribution

import android.net.Uri
import com.appsflyer.AppsFlyerConversionListener
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.architecture.config.PersonalConfig
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.deeplink.DeepLinkRouter
import com.cyviren.compass.home.domain.model.InviteCodeChecker
import com.cyviren.compass.login.ui.activity.LoginLiveDataHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

class AppsFlyerListener(
    private val application: BaseApplication,
    private val launchTimeMillis: Long,
) : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(attrs: Map<String, Any>) {
        // Elapsed milliseconds since launchTimeMillis, which AppsFlyerStartup captures just before
        // init, so this measures how long attribution took to arrive.
        val totalTime = System.currentTimeMillis() - launchTimeMillis
        val mediaSource = attrs["media_source"]
        val afStatus = attrs["af_status"]
        val agency = attrs["agency"]
        val campaign = attrs["campaign"]
        val code = attrs["code"] as? String ?: ""
        val adSetValue = attrs["af_adset"] as? String ?: ""
        // The string template turns a missing media_source into the text "null", which is stored
        // and reported as is.
        val stringMediaSource = "$mediaSource"
        val sharedPrefManager = GlobalConfig.getInstance()

        // Only a Boolean true counts; a missing key or the string "true" gives false.
        val isFirst = attrs["is_first_launch"] == true
        if (isFirst) {
            val bid = extractBid(adSetValue)
            sharedPrefManager.putString("apps_flayer_ad_set", bid)
            // postValue can be called from the SDK callback thread; if no LiveData holder exists
            // the bid is only stored.
            LoginLiveDataHolder.getLoginLiveData()?.postValue(bid)
        }

        sharedPrefManager.putString("app_install_media_source", stringMediaSource)
        // Written on every callback, so the latest conversion result overwrites the previous flag.
        PersonalConfig.getInstance().putBoolean("is_first_launch", isFirst)

        (attrs["deep_link_value"] as? String)?.let {
            sharedPrefManager.putString("deep_link_value", it)
        }
        (campaign as? String)?.let {
            sharedPrefManager.putString("af_campaign", it)
        }

        if (code.isNotEmpty()) {
            saveInviteCode(application, code)
        }

        val dp = attrs["af_dp"] as? String
        // Routing is tied to first launch, so later conversion callbacks carrying the same af_dp
        // do not jump again.
        if (isFirst && !dp.isNullOrEmpty()) {
            DeepLinkRouter(application).route(Uri.parse(dp))
        }

        // toString() on a null attribute yields "null", so absent fields still fill their slots in
        // the event.
        StatisticsLogForMutilFields.getInstance().reportEvent(
            "appsflyer_media_source_new", stringMediaSource, afStatus.toString(), agency.toString(),
            campaign.toString(), totalTime.toString(),
        )
    }

    // 取 adset 中以 "bid" 开头的字段并去掉前缀，没有则返回空串
    private fun extractBid(adSetValue: String): String {
        if (adSetValue.isBlank()) return ""
        val bidField = adSetValue.split("_").firstOrNull { it.startsWith("bid") } ?: return ""
        // Drops the three-letter prefix; for example "x_bid42_y" splits to [x, bid42, y], picks
        // "bid42" and returns "42", while a bare "bid" returns "".
        return bidField.substring(3)
    }

    override fun onConversionDataFail(error: String) {
        StatisticsLogForMutilFields.getInstance().reportEvent("appsflyer_call_back_error_msg", error)
    }

    /**
     * Reports under the same event name as onConversionDataFail, so the two failures cannot be
     * told apart in statistics.
     */
    override fun onAttributionFailure(error: String) {
        StatisticsLogForMutilFields.getInstance().reportEvent("appsflyer_call_back_error_msg", error)
    }

    /**
     * App-open attribution data is ignored.
     */
    override fun onAppOpenAttribution(conversionData: Map<String, String>) {}

    /**
     * The code is always persisted, but the fission report runs only once a non-empty net_param_sk
     * is stored.
     */
    private fun saveInviteCode(application: BaseApplication, code: String) {
        PersonalConfig.getInstance().putString("code", code)
        val sk = PersonalConfig.getInstance().getString("net_param_sk", "")
        if (sk.isNotEmpty()) {
            InviteCodeChecker().reportFissionCodeIfNeeded(application, code)
        }
    }
}
