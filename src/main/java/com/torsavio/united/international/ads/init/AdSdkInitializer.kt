/*
 * Process-wide singleton that holds the ad init parameters and the one-shot start state for the
 * AppLovin MAX SDK and the Adx manager. setParams should run before the init calls: getParams
 * throws when logging is enabled and params is null, and otherwise returns null, so listener
 * reports and the MAX unit id are skipped. initMax finishes asynchronously through
 * onMaxInitComplete, while initAdx runs synchronously. Each reports its start and elapsed time to
 * the statistics listener under "max" or "adx". The flags are plain fields with no
 * synchronization.
 */
package com.torsavio.united.international.ads.init

import android.content.Context
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.international.ads.adx.AdxManager
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 * 广告SDK初始化和配置管理器
 * 负责SDK初始化、配置参数管理、用户ID设置
 */
object AdSdkInitializer {

    // 初始化状态
    private var isInitialized = false
    private var isAdxInitialized = false
    private var isMaxInitialized = false
    private var isPreloadEnabled = false
    private var isDebugMode = false
    /**
     * Used by initAdx as its in-progress guard; it is set only after AdxManager.initialize
     * returns.
     */
    private var isAdxInitStartedFlag = false
    /**
     * Used by initMax as its in-progress guard; it is set before the MAX SDK starts and is not
     * reset in this object.
     */
    private var isAdxInitStarted = false

    // 配置参数; read as a property it gives null without the debug check of getParams()
    @get:JvmName("peekParams")
    var params: ADInitParams? = null
        private set

    // 用户ID
    private var userIdentifier: String = ""
    private var fallbackUserId: String = ""

    /**
     * 获取用户ID
     */
    fun getUserId(): String {
        return userIdentifier
    }

    /**
     * 获取降级用户ID
     */
    fun getFallbackUserId(): String {
        return fallbackUserId
    }

    /**
     * 获取配置参数
     */
    @JvmStatic
    fun getParams(): ADInitParams? {
        // In logging builds a missing params fails fast. Otherwise null is returned, which is why
        // callers use safe calls.
        if (params == null && Logger.enable) {
            throw DevelopException("params is null")
        }
        return params
    }

    /**
     * 设置配置参数
     */
    fun setParams(params: ADInitParams) {
        this.params = params
    }

    /**
     * 设置用户ID
     */
    fun setUserId(context: Context, userId: String) {
        val appLovinSdk: AppLovinSdk = AppLovinSdk.getInstance(context.applicationContext)
        // The id goes to the SDK before it is cached, so getUserId reflects only ids that were
        // passed to AppLovin.
        appLovinSdk.setUserIdentifier(userId)
        this.userIdentifier = userId
    }

    /**
     * 计算指数退避延迟时间
     */
    fun calculateRetryDelayMillis(retryCount: Double, allowMaxAdapt: Boolean = false): Long {
        // 从配置中获取 maxRetryInterval，如果不可用则默认为 2
        val configBase = getParams()?.nativeAdCacheConfig?.invoke()?.maxRetryInterval?.toDouble() ?: 2.0

        // 如果允许自适应且配置值有效，则使用配置值，否则为 2
        val base = if (allowMaxAdapt && configBase > 0.0) configBase else 2.0

        // 使用指数退避计算，指数最大为 5
        val delaySeconds = base.pow(minOf(5.0, retryCount)).toLong()

        // With the default base of 2, a retryCount of 3 gives 2^3 = 8 s, or 8000 ms. A retryCount
        // of 7 is capped at exponent 5, giving 32000 ms. With allowMaxAdapt and a maxRetryInterval
        // of 3, it gives up to 3^5 = 243 s. A fraction is truncated, so 2^2.5 ≈ 5.66 gives 5000
        // ms.
        return TimeUnit.SECONDS.toMillis(delaySeconds)
    }

    /**
     * 检查是否已初始化
     */
    fun isInitialized(): Boolean = isInitialized

    /**
     * 检查是否预加载已启用
     */
    fun isPreloadEnabled(): Boolean = isPreloadEnabled

    /**
     * 检查是否处于调试模式
     */
    fun isDebugMode(): Boolean = isDebugMode

    /**
     * 检查Max SDK是否已初始化
     */
    fun isMaxInitialized(): Boolean = isMaxInitialized

    /**
     * 初始化Max SDK
     */
    fun initMax(context: Context, isDebugMode: Boolean, onInitSuccess: () -> Unit) {
        // Once MAX is ready, later callers get their callback immediately.
        if (isMaxInitialized) {
            onInitSuccess()
            return
        }
        // A call made while initialization is still running returns without keeping or calling its
        // callback.
        if (isAdxInitStarted) return
        isAdxInitStarted = true

        getParams()?.onStatisticsListener?.onUserIdSet("max")
        val startTime = System.currentTimeMillis()

        val applovinSettings = AppLovinSdkSettings(context.applicationContext);
        applovinSettings.setVerboseLogging(isDebugMode);
        applovinSettings.setCreativeDebuggerEnabled(isDebugMode);
        getParams()?.maxHighSpeedUnitId?.let {
            if (it.isNotBlank()) {
                // A blank id is skipped, so the SDK uses its default initialization units.
                applovinSettings.setInitializationAdUnitIds(arrayListOf(it))
            }
        }
        val sdk = AppLovinSdk.getInstance(applovinSettings, context.applicationContext);
        sdk.mediationProvider = AppLovinMediationProvider.MAX
        // Completion is delivered by the SDK callback, not when this method returns.
        sdk.initializeSdk { config: AppLovinSdkConfiguration ->
            onMaxInitComplete(onInitSuccess, startTime, config)
        }
    }

    private fun onMaxInitComplete(
        onInitSuccess: () -> Unit, startTime: Long, config: AppLovinSdkConfiguration
    ) {
        // The flag is set before the callback runs, so a re-entrant initMax from onInitSuccess
        // takes the fast path.
        isMaxInitialized = true
        d("AppLovin SDK is initialized, start loading ads", "MARS_AD_LOG")
        onInitSuccess()

        // The elapsed time includes the time spent in onInitSuccess, because it is measured after
        // the callback.
        val costTime = System.currentTimeMillis() -startTime
        getParams()?.onStatisticsListener?.reportTiming("max", costTime)
    }

    fun initAdx(context: Context, onInitSuccess: () -> Unit) {
        if (isAdxInitialized) {
            onInitSuccess()
            return
        }
        if (isAdxInitStartedFlag) {
            return
        }

        getParams()?.onStatisticsListener?.onUserIdSet("adx")
        val startTime = System.currentTimeMillis()

        // Adx SDK的初始化
        AdxManager.initialize(context)
        isAdxInitStartedFlag = true
        // The callback runs before isAdxInitialized is set. A re-entrant initAdx from inside it
        // hits the started-flag check and returns without a callback.
        onInitSuccess()
        isAdxInitialized = true

        val costTime = System.currentTimeMillis() -startTime
        getParams()?.onStatisticsListener?.reportTiming("adx", costTime)
    }
}
