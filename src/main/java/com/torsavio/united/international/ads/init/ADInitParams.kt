package com.torsavio.united.international.ads.init

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.torsavio.united.international.ads.network.NetworkConfig
import com.torsavio.united.international.ads.statistics.AdStatisticsBase

/**
 * 此为给广告sdk各个组件初始化所需要的参数
 * @param isLogin 是否用户登录
 * @param topActivity 获取当前栈顶Activity
 * @param applicationContext application
 * @param clientType 客户端类型
 * @param channel 渠道
 * @param nduss cookie参数
 * @param uid cookie参数
 * @param panPSC cookie参数
 * @param panNdutFmt cookie参数
 * @param [maxHighSpeedUnitId] max高速id，非空时作为初始化广告位id
 * @param [stoken] stoken
 * @param [domain] 域名
 * @param [isThreadPoolRejectedAbortPolicy] 统一线程池拒绝策略是否是AbortPolicy
 * @param [isLocalBiddingSwitch] 广告本地竞价开关
 */
data class ADInitParams(
    val isLogin: () -> Boolean,
    val topActivity: () -> FragmentActivity?,
    //埋点统计回调【如广告初始化开始及耗时】
    val onStatisticsListener: AdStatisticsBase?,
    //max高速id
    val maxHighSpeedUnitId: String? = null,
    val applicationContext: Application,

    val clientType: String? = null,
    val channel: String? = null,
    //----------------------------------------cookie参数----------------------------------------
    val panPSC: (() -> String)? = null,
    val nduss: (() -> String)? = null,
    val uid: (() -> String)? = null,
    val panNdutFmt: (() -> String)? = null,
    val stoken: String? = null,
    val domain: String,
    //----------------------------------------网络配置----------------------------------------
    val httpDnsOptions: NetworkConfig? = null,
    //native广告类型AdSource的缓存配置【如重试的间隔】
    val nativeAdCacheConfig: (() -> AdCacheConfig)? = null,
    val nativeUnitIds: List<AdUnitWrapper>? = null,

    val adxInterstitialLoadingTime: Long = 5, //loading展示时间，默认5
    val adxInterstitialShowCloseTime: Long = 10, //展示广告自动关闭时间，默认10
    val adxWtCurrentCount: () -> Int,
    val isThreadPoolRejectedAbortPolicy: Boolean = false,
    val isLocalBiddingSwitch: Boolean = false,
    val nativeBiddingWinGetHighEcpmSwitch: Boolean = false
)
