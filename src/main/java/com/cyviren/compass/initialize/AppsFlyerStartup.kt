/*
 * Initializes the AppsFlyer SDK with AppsFlyerListener as the conversion listener, starts it,
 * applies the channel and subscribes to deep links. A found deep link stores its full text and its
 * value in GlobalConfig; the value goes under the same deep_link_value key that AppsFlyerListener
 * writes, so whichever arrives last wins. The main thread waits for this task, which runs after
 * CommonBaseStartup.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.jaldevel.drive.kernel.architecture.config.GlobalConfig
import com.jaldevel.drive.kernel.ClientInfo
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.attribution.AppsFlyerListener
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.ThreadPriority

@ThreadPriority(priority = -2)
object AppsFlyerStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    override fun waitOnMainThread() = true

    override fun create(context: Context) = setup(context)

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(CommonBaseStartup::class.java)

    fun setup(context: Context) {
        val application = BaseApplication.getInstance()
        initAppsFlyer(application)
    }

    private fun initAppsFlyer(application: BaseApplication) {
        // Taken before init so the listener's reported time covers the whole SDK startup.
        val launchTime = System.currentTimeMillis()
        val conversionListener = AppsFlyerListener(application, launchTime)
        val appsFlyer = AppsFlyerLib.getInstance()
        appsFlyer.setDebugLog(false)
        appsFlyer.init("YOUR_APPSFLYER_DEV_KEY", conversionListener, application.applicationContext)
        appsFlyer.start(application.applicationContext)
        appsFlyer.setOutOfStore(ClientInfo.channel)
        appsFlyer.subscribeForDeepLink { deepLinkResult ->
            handleDeepLink(deepLinkResult)
        }
        val afId = AppsFlyerLib.getInstance().getAppsFlyerUID(application)
        StatisticsLogForMutilFields.getInstance().reportEvent("appsflyer_uid", afId)
    }

    private fun handleDeepLink(deepLinkResult: DeepLinkResult) {
        // NOT_FOUND and ERROR results are ignored and leave stored values untouched.
        if (deepLinkResult.status != DeepLinkResult.Status.FOUND) return
        val deepLink = deepLinkResult.deepLink
        val sharedPrefManager = GlobalConfig.getInstance()
        deepLink?.let {
            // The whole deep link is kept even when it has no deepLinkValue.
            sharedPrefManager.putString("af_diversion_info", it.toString())
            it.deepLinkValue?.let { value ->
                sharedPrefManager.putString("deep_link_value", value)
            }
        }
    }
}
