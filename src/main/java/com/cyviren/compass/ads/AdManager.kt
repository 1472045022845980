/*
 * Keeps one lazily built ad placement for each screen or event, together with the shared ad
 * configuration and a global on/off flag. init starts the ad SDKs once and registers login
 * callbacks. Configuration starts as cached JSON, is replaced by what refreshConfig fetches for a
 * valid session, and reaches observers through the config LiveData. Each placement reads adEnabled
 * only when it is first created. After that, updateAdEnabled and resetAllAdStates push the flag to
 * the placements they list. updateAdEnabled has no effect until init has finished.
 */
package com.cyviren.compass.ads

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Looper
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallevio.api.AftAdSdk
import com.jallevio.request.CustomBidRequest
import com.applovin.sdk.AppLovinSdk
import com.facebook.ads.AdOptionsView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.kernel.app.debug.DebugConfig
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.config.DebugKeyConfig
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.e
import com.torsavio.united.core.debug.DevelopException
import com.torsavio.united.core.os.livedata.subscribe
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.international.ads.init.ADInitParams
import com.torsavio.united.international.ads.init.AdSdkInitializer
import com.torsavio.united.international.ads.init.AdSourceFactory
import com.torsavio.united.international.ads.mediator.MediatorRewardAdSource
import com.torsavio.united.international.ads.place.banner.MaxSdkSlotSource
import com.torsavio.united.international.ads.control.AdController
import com.torsavio.united.international.ads.presenter.common.MonitoredAdPresenter
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.ads.insert.ColdAppOpenInsertAdScene
import com.cyviren.compass.ads.mixout.MixOutRegistry
import com.cyviren.compass.ads.mixout.UniversalMixOutAdScene
import com.cyviren.compass.ads.insert.HotAppOpenInsertAdScene
import com.cyviren.compass.ads.insert.ImagePreviewInsertAdScene
import com.cyviren.compass.ads.reward.DownloadRewardAd
import com.cyviren.compass.ads.reward.H5SignInRewardAd
import com.cyviren.compass.ads.reward.PlayerRewardAd
import com.cyviren.compass.ads.reward.NewH5SignInRewardAD
import com.cyviren.compass.ads.reward.VideoQualityRewardAd
import com.cyviren.compass.ads.reward.VideoSpeedUpRewardAd
import com.torsavio.united.core.os.ScreenUtils
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.util.DeviceUtil
import java.util.HashMap

object AdManager {

    /** The form its callers reach it in: `AdManager.instance`. */
    @JvmField
    val instance: AdManager = this

    /** The transfer list's form: `AdManager.Companion`. */
    @JvmField
    val Companion: AdManager = this

    @Volatile
    var adEnabled = false
        private set

    fun isAdEnabled(): Boolean = adEnabled

    /**
     * Changes only the flag and pushes nothing to placements that already exist. Those keep their
     * own state, so only placements built later and the middle paster scene see the new value; use
     * updateAdEnabled to switch existing ones.
     */
    fun setAdEnabled(enabled: Boolean) {
        adEnabled = enabled
    }

    /**
     * Becomes true only as the last step of init, so an exception earlier in init leaves it false
     * and a later call runs the whole setup again. It also gates updateAdEnabled.
     */
    @Volatile
    private var initialized = false

    /**
     * Set before a config request starts and cleared only inside its result callback, so a second
     * refreshConfig made while a request is in flight returns without requesting.
     */
    private var configRefreshing = false

    internal fun setConfigRefreshing(refreshing: Boolean) {
        configRefreshing = refreshing
    }

    /**
     * Holds null when there is no session or no config. Values arrive through postValue, so
     * readers of value see them only after the main thread has delivered them.
     */
    internal val mutableConfig = MutableLiveData<AdConfig>()

    val config: LiveData<AdConfig> = mutableConfig

    /**
     * The same instance is handed to AdSdkInitializer.setParams in init and returned by
     * initParamsOf.
     */
    private val adInitParams by lazy { AdInitParamsProvider() }

    internal fun initParamsOf(): ADInitParams = adInitParams

    /**
     * Built on first read by the given initializer, like the two delegates below.
     */
    val adNewbieProtectConfig by lazy(AdNewbieProtectConfigProvider)

    private val rewardVideoCount by lazy(RewardVideoCountCreator)

    fun rewardVideoCountOf(): VideoPlaybackConfig = rewardVideoCount

    /**
     * One mediator reward source shared by every presenter that rewardPresenter and
     * createRewardScene create, so all reward placements draw on the same loaded ads.
     */
    private val rewardAd by lazy(RewardAdCreator)

    fun rewardAdSourceOf(): MediatorRewardAdSource = rewardAd

    val coldAppOpenAd by lazy {
        ColdAppOpenInsertAdScene()
    }

    val hotAppOpenAd by lazy {
        HotAppOpenInsertAdScene()
    }

    /**
     * Starts false and is posted true at the end of a successful init; observers see the change
     * once the main thread delivers it.
     */
    private val mutableInitDone = MutableLiveData(false)

    val initDone: LiveData<Boolean> = mutableInitDone

    internal val mutableFlag = MutableLiveData(false)

    val flag: LiveData<Boolean> = mutableFlag

    val storageCleanSuccessInsertAd by lazy {
        // Interstitial over the common insert unit list; its starting enabled state is a snapshot
        // of adEnabled when it is first read.
        AdSourceFactory().createInterstitialAdSource(InsertAdPlaceId.AD_STORAGE_CLEAN_SUCCESS_INSERT_SCENE, getCommonInsertAdUnitList(), getInterstitialAdFullScreenAd()).apply { setEnabled(adEnabled) }        //存储清理成功弹窗
    }

    val imagePreviewInsertAd by lazy {
        // Unlike the other interstitials, this one uses the interstitial unit list with no enabled
        // snapshot; the scene's setRequestEnabled turns it on or off later.
        ImagePreviewInsertAdScene(AdSourceFactory().createInterstitialAdSource(InsertAdPlaceId.AD_IMAGE_PREVIEW_INSERT_SCENE, getAppLovinInterstitialAdUnitList(), getInterstitialAdFullScreenAd()))            //图片预览插屏
    }

    val mainTabSwitchInsertAd by lazy {
        // 主页Tab切换弹窗
        AdSourceFactory().createInterstitialAdSource(
            InsertAdPlaceId.AD_MAIN_TAB_SWITCH_INSERT_SCENE,
            getCommonInsertAdUnitList(),
            getInterstitialAdFullScreenAd()
        ).apply { setEnabled(adEnabled) }
    }

    @get:JvmName("homeCardAdPlace")
    val homeCardAd by lazy {
        // 首页信息流内容
        createFeedAd(ResourcePlaceId.AD_RESOURCE_FEED_INSERT_SCENE_NORMAL)
    }

    /**
     * Shares its placement id with homeCardAd but is a separate presenter, because createFeedAd
     * builds a new source on every call.
     */
    val homeRecentlyCardAd by lazy {
        // 首页最近浏览tab内容
        createFeedAd(ResourcePlaceId.AD_RESOURCE_FEED_INSERT_SCENE_NORMAL)
    }

    val timeLineAd by lazy {
        createFeedAd(ResourcePlaceId.AD_TIME_LINE_NATIVE)
    }

    val storageCleanCardAd by lazy {
        // 存储清理卡片
        createFeedAd(ResourcePlaceId.AD_ANTISHAKE_CARD)
    }

    /**
     * Banner slot over the banner unit list, enabled from adEnabled when first read.
     */
    val userCenterBannerAd by lazy {
        MaxSdkSlotSource(ResourcePlaceId.AD_ANTISHAKE_BANNER, getBannerAdUnitList()).apply { setEnabled(adEnabled) }
    }

    /**
     * H5 签到激励广告
     */
    @get:JvmName("h5SignInRewardAdPlace")
    val h5SignInRewardAd by lazy { H5SignInRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_SIGN_POINT_REWARDED)) }

    /**
     * Download reward wrapper; its presenter comes from the shared reward source.
     */
    val downloadRewardAd by lazy {
        DownloadRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_OFFLINE_DOWNLOADING))
    }

    /**
     * 视频清晰度激励广告
     */
    val videoQualityRewardAd by lazy { VideoQualityRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_VIDEO_QUALITY_VIP_INTERCEPT), RewardPlaceId.AD_REWARDED_INTERSTITIAL_VIDEO_QUALITY_VIP_INTERCEPT) }

    /**
     * The placement id is passed twice: once to build the presenter and once to the wrapper
     * itself. The five similar reward scenes below do the same.
     */
    val videoSpeedUpRewardAd by lazy { VideoSpeedUpRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_VIDEO_SPEED_UP_SPEED_UP_PLAY), RewardPlaceId.AD_REWARDED_INTERSTITIAL_VIDEO_SPEED_UP_SPEED_UP_PLAY) }

    val shareResourceVideoSpeedUpRewardAd by lazy { VideoSpeedUpRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_SPEED_UP), RewardPlaceId.AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_SPEED_UP) }

    val shareResourceVideoResolutionRewardAd by lazy { VideoQualityRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_QUALITY), RewardPlaceId.AD_REWARDED_INTERSTITIAL_SHARE_RESOURCE_VIDEO_QUALITY) }

    @get:JvmName("youtubeVideoSpeedUpRewardAdPlace")
    val youtubeVideoSpeedUpRewardAd by lazy { VideoSpeedUpRewardAd(rewardPresenter(RewardPlaceId.AD_REWARDED_INTERSTITIAL_YTB_VIDEO_SPEED_UP), RewardPlaceId.AD_REWARDED_INTERSTITIAL_YTB_VIDEO_SPEED_UP) }

    @get:JvmName("youtubeVideoResolutionRewardAdPlace")
    val youtubeVideoResolutionRewardAd by lazy { VideoQualityRewardAd(rewardPresenter(RewardPlaceId.AD_NATIVE_VIDEO_QUALITY), RewardPlaceId.AD_NATIVE_VIDEO_QUALITY) }

    /** The player's reward ads, loaded afresh whenever a player opens: the resolution and the speed-up reward. */
    val playerRewardAd by lazy { PlayerRewardAd(videoQualityRewardAd.rewardAd) }

    /**
     * Reading this also forces videoSpeedUpRewardAd to be built if it has not been yet, because
     * the wrapper takes that scene's rewardAd.
     */
    val playerRewardVideoAd by lazy { PlayerRewardAd(videoSpeedUpRewardAd.rewardAd) }

    /**
     * Same placement id as downloadListNativeAd, but each has its own presenter.
     */
    val uploadListNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_RESOURCE_FEED_INSERT_SCENE)
    }

    val downloadListNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_RESOURCE_FEED_INSERT_SCENE)
    }

    val resourceVideoDetailsAd by lazy {
        MaxSdkSlotSource(ResourcePlaceId.AD_RESOURCE_VIDEO_DETAILS, getBannerAdUnitList()).apply { setEnabled(adEnabled) }
    }

    val uploadToastNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_UPLOAD_NATIVE)
    }

    val homeVipIconInsertAd by lazy {
        // 首页VIP图标插屏广告
        AdSourceFactory().createInterstitialAdSource(InsertAdPlaceId.AD_HOME_VIP_ICON_INSERT_SCENE, getCommonInsertAdUnitList(), getInterstitialAdFullScreenAd()).apply { setEnabled(adEnabled) }
    }

    val exitVideoDetailInsertAd by lazy {
        // 退出视频详情页插屏广告
        AdSourceFactory().createInterstitialAdSource(InsertAdPlaceId.AD_EXIT_VIDEO_DETAIL_INSERT_SCENE, getCommonInsertAdUnitList(), getInterstitialAdFullScreenAd()).apply { setEnabled(adEnabled) }
    }

    val exitCloudVideoInsertAd by lazy {
        // 退出云盘视频页插屏广告
        AdSourceFactory().createInterstitialAdSource(InsertAdPlaceId.AD_EXIT_CLOUD_VIDEO_INSERT_SCENE, getCommonInsertAdUnitList(), getInterstitialAdFullScreenAd()).apply { setEnabled(adEnabled) }
    }

    val homeDialogAd by lazy {
        // 首页弹窗广告
        createFeedAd(ResourcePlaceId.AD_HOME_DIALOG)
    }

    val exitAppDialogAd by lazy {
        // 退出app弹窗广告
        createFeedAd(ResourcePlaceId.AD_EXIT_APP_DIALOG)
    }

    val youtubeShortsFillAd by lazy {
        createFeedAd(ResourcePlaceId.AD_YTB_VIDEO_SHORTS_FILL_EXIT_DIALOG)
    }

    val exitVideoPlayerDialogAd by lazy {
        // 退出视频播放页弹窗广告
        createFeedAd(ResourcePlaceId.AD_EXIT_VIDEO_PLAYER_DIALOG)
    }

    val exitCleanResultDialogAd by lazy {
        // 退出清理结果弹窗广告
        createFeedAd(ResourcePlaceId.AD_EXIT_CLEAN_RESULT_DIALOG)
    }

    /**
     * 备份文件完成弹窗
     */
    @get:JvmName("backupFinishToastNativeAdPlace")
    val backupFinishToastNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_BACK_FINISH_TOAST_NATIVE)
    }

    /**
     * 添加下载任务弹窗
     */
    val addDownloadToastNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_ADD_DOWNLOAD_TOAST_NATIVE)
    }

    val horizontalVideoPauseNativeAd by lazy {
        // 横向视频播放页暂停弹窗
        createFeedAd(ResourcePlaceId.AD_HORIZONTAL_VIDEO_PAUSE)
    }

    val videoBondingNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_VIDEO_BONDING)
    }

    val encourageNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_ENCOURAGE_REPORT_NATIVE)
    }

    val shareLinkNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_SHARE_LINK_NATIVE)
    }

    val backedFileCleanNativeAd by lazy {
        createFeedAd(ResourcePlaceId.AD_BACKED_FILE_CLEAN_NATIVE)
    }

    val btAddTaskDialogAd by lazy {
        createFeedAd(ResourcePlaceId.AD_BT_ADD_TASK_DIALOG)
    }

    val magnetAddTaskDialogAd by lazy {
        // 添加磁力链接任务弹窗
        createFeedAd(ResourcePlaceId.AD_MAGNET_ADD_TASK_DIALOG)
    }

    val videoDownloaderAddTaskDialogAd by lazy {
        // 添加视频下载任务弹窗
        createFeedAd(ResourcePlaceId.AD_VIDEO_DOWNLOADER_ADD_TASK_DIALOG)
    }

    val videoSaveSuccessDialogAd by lazy {
        // 视频保存成功弹窗
        createFeedAd(ResourcePlaceId.AD_VIDEO_SAVE_SUCCESS_DIALOG)
    }

    /** The full-screen native ads appended after a mix-out ad closes, one per screen orientation. */
    private val portraitAppendNativeAd by lazy { createMixOutNativeAd(AdOptionsView.Orientation.VERTICAL) }

    /**
     * Neither orientation's ad is in the lists of updateAdEnabled or resetAllAdStates, so these
     * stay enabled whatever the global flag is.
     */
    private val landscapeAppendNativeAd by lazy { createMixOutNativeAd(AdOptionsView.Orientation.HORIZONTAL) }

    fun getPortraitNativeAd(): MonitoredAdPresenter = portraitAppendNativeAd

    fun getLandscapeNativeAd(): MonitoredAdPresenter = landscapeAppendNativeAd

    /**
     * Uses a fixed placement name and the manual native unit list, with options for the given
     * orientation. Its switch lambda always answers true and it is enabled at creation, so it does
     * not depend on adEnabled.
     */
    private fun createMixOutNativeAd(orientation: AdOptionsView.Orientation): MonitoredAdPresenter =
        AdSourceFactory().createNativeAdSource(
            "ad_placement_mix_out_append_native",
            getNativeManualAdUnitList(),
            MixOutRegistry.nativeAdOptions(orientation)
        ) { true }.apply { setEnabled(true) }

    /** The mix-out scene of the video player's middle paster ads; it follows the user's ad switch. */
    private val middleVideoPasterScene by lazy {
        UniversalMixOutAdScene("middle_video_paster", "ad_placement_middle_video_paster") { adEnabled }
    }

    /**
     * Returns the one lazily built scene, so every caller shares it.
     */
    fun mixManager(): UniversalMixOutAdScene = middleVideoPasterScene

    /**
     * Used by saveConfig only; readCachedConfig builds its own Gson for each read.
     */
    private val gson = Gson()

    /**
     * Pixels per inch along the screen diagonal: diagonal length in pixels divided by diagonal
     * length in inches, with inches per axis taken as pixels over that axis's dpi. getRealSize
     * includes the system bars. Example: 1080x2400 at xdpi = ydpi = 400 gives about 2631.8 pixels
     * over about 6.58 inches, which is 400.
     */
    private fun getPPI(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)
        val dm: DisplayMetrics = context.resources.displayMetrics
        val x = dm.xdpi
        val y = dm.ydpi
        val sx = Math.pow(point.x.toDouble() / x, 2.0)
        val sy = Math.pow(point.y.toDouble() / y, 2.0)
        return (Math.sqrt(Math.pow(point.x.toDouble(), 2.0) + Math.pow(point.y.toDouble(), 2.0)) / Math.sqrt(sx + sy)).toInt()
    }

    /**
     * Order of steps: mute setting, bidding SDK setup, logger switch, init params, then the two
     * initializer calls and the login hooks. A repeat call after success returns at once.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun init(context: Context) {
        if (initialized) return
        // The stored value is passed straight to setMuted, so true, which is also the default when
        // the key is absent, starts the AppLovin SDK muted.
        val enable = ConfigManager3.getInstance().getBoolean("key_ad_voice_switch", true)
        AppLovinSdk.getInstance(context.applicationContext).settings.setMuted(enable)
        // Test slots are used only in debug builds, and only when the debug key IS_ONLINE_AD is
        // false.
        val isTestSlot = DebugConfig.isDebug() && !DebugKeyConfig.instance.getBoolean("IS_ONLINE_AD")
        initAdSdk(context)
        Logger.enable = DebugConfig.isDebug()
        AdSdkInitializer.setParams(adInitParams)

        // 非主线程时切换到主线程初始化
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            MainThreadHelper.getMainHandler().post {
                AdSdkInitializer.initAdx(context) { }
            }
        } else {
            AdSdkInitializer.initAdx(context) { }
        }
        AdSdkInitializer.initMax(context, isTestSlot, InitAction)
        // Logout clears the config. Login posts the cached config at once and then asks the server
        // for a fresh one.
        Account.addLoginCallBack(object : OnLoginCallBack {
            override fun onLogout() {
                mutableConfig.postValue(null)
            }

            override fun onLogin() {
                applyCachedConfig(context)
            }

        })
        // Set only after every step above has returned without throwing.
        initialized = true
        mutableInitDone.postValue(true)
    }

    /**
     * Builds the app and device descriptors carried by bid requests, then initializes the bidding
     * SDK with them.
     */
    private fun initAdSdk(context: Context) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // On API 28 and up the long version code is narrowed to Int, so only its low 32 bits are
        // kept.
        val app = CustomBidRequest.App().appendAppName("SampleApp")
            .appendPkg(context.packageName).appendVerCode(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else packageInfo.versionCode)
            .appendVerName(packageInfo.versionName)
        // The CPU bit count is "64" only when the primary ABI is listed among the device's 64-bit
        // ABIs; otherwise it is "32".
        val deviceInfo = CustomBidRequest.DeviceInfo()
            .appendUA(AppConstants.userAgent)
            .appendABI(Build.CPU_ABI).appendCPUBit(if (Build.SUPPORTED_64_BIT_ABIS.contains(Build.CPU_ABI)) "64" else "32")
            .appendH(ScreenUtils.getScreenHeight(context)).appendW(ScreenUtils.getScreenWidth(context)).appendLanguage(LocaleUtils.getLanguage())
            .appendPPI(getPPI(context))
        val adSettings = AftAdSdk.getDefaultAdSettingsBuilder()
            .setAppId("YOUR_APP_ID")
            .setAppKey("YOUR_APP_KEY")
            .setApp(app)
            .setDeviceInfo(deviceInfo)
            .setAnalysis { context, eventId, infoHashMap -> _onAnalysisEvent(context, eventId, infoHashMap) }
            .setBidHost("https://api.rethinkad.com")
            .build()
        // GDPR status is set before init so the SDK starts with it in place.
        AftAdSdk.setGDPRStatus(context, true)
        AftAdSdk.init(context, adSettings)
    }

    private fun _onAnalysisEvent(context: Context, eventId: String, infoHashMap: HashMap<*, *>) {
        val content = "eventId=$eventId,infoMap=$infoHashMap"

    }

    private fun cleanupDynamicFeatureModules() {
        if (!DeviceUtil.isDynamicFeatureEnabled()) {
            return
        }
        runCatching {
        }.onFailure {
            StatisticsLogForMutilFields.getInstance()
                .logEvent("dynamic_feature_module_cleaner_rcontext_error")
        }
    }

    /**
     * Observers may see two values: the cached one, possibly null, right away, and the server's
     * later if the refresh succeeds.
     */
    private fun applyCachedConfig(context: Context) {
        val config = readCachedConfig()
        mutableConfig.postValue(config)
        refreshConfig(context)
    }

    private fun runCleanup() {
        cleanupDynamicFeatureModules()
    }

    /**
     * A missing or blank cache returns null. Malformed JSON is logged; when logging is enabled,
     * which init ties to debug builds, it is rethrown as DevelopException, otherwise null is
     * returned.
     */
    private fun readCachedConfig(): AdConfig? {
        val json = ConfigManager3.getInstance().getString("ad_config_cache_private_1.0")
        if (json.isNullOrBlank()) {
            return null
        }
        return try {
            Gson().fromJson(json, AdConfig::class.java)
        } catch (e: JsonSyntaxException) {
            e.e()
            if (Logger.enable) throw DevelopException(e)
            null
        }
    }

    /**
     * A StackOverflowError while serializing, as happens with cyclic object graphs, returns early,
     * so the previous cache stays as it was.
     */
    internal fun saveConfig(config: AdConfig?) {
        val json = try {
            gson.toJson(config)
        } catch (e: StackOverflowError) {
            e.e()
            return
        } ?: return
        ConfigManager3.getInstance().putString("ad_config_cache_private_1.0", json)
    }

    /**
     * Turns the flag off and disables every placement listed. Reading each lazy property here
     * builds any placement not yet created. Unlike updateAdEnabled, it does not check initialized
     * or the session. The mix-out append ads are not in this list.
     */
    fun resetAllAdStates() {
        adEnabled = false
        hotAppOpenAd.setRequestEnabled(false)
        downloadRewardAd.rewardAdPlace.setEnabled(false)
        videoQualityRewardAd.rewardAd.setEnabled(false)
        videoSpeedUpRewardAd.adPlace.setEnabled(false)
        shareResourceVideoSpeedUpRewardAd.adPlace.setEnabled(false)
        shareResourceVideoResolutionRewardAd.rewardAd.setEnabled(false)
        youtubeVideoSpeedUpRewardAd.adPlace.setEnabled(false)
        youtubeVideoResolutionRewardAd.rewardAd.setEnabled(false)
        h5SignInRewardAd.adPlace.setEnabled(false)
        homeCardAd.setEnabled(false)
        homeRecentlyCardAd.setEnabled(false)
        timeLineAd.setEnabled(false)
        storageCleanCardAd.setEnabled(false)
        storageCleanSuccessInsertAd.setEnabled(false)
        imagePreviewInsertAd.setRequestEnabled(false)
        userCenterBannerAd.setEnabled(false)
        uploadListNativeAd.setEnabled(false)
        downloadListNativeAd.setEnabled(false)
        resourceVideoDetailsAd.setEnabled(false)
        uploadToastNativeAd.setEnabled(false)
        mainTabSwitchInsertAd.setEnabled(false)
        homeVipIconInsertAd.setEnabled(false)
        exitVideoDetailInsertAd.setEnabled(false)
        exitCloudVideoInsertAd.setEnabled(false)
        homeDialogAd.setEnabled(false)
        backupFinishToastNativeAd.setEnabled(false)
        exitAppDialogAd.setEnabled(false)
        exitVideoPlayerDialogAd.setEnabled(false)
        exitCleanResultDialogAd.setEnabled(false)
        horizontalVideoPauseNativeAd.setEnabled(false)
        videoBondingNativeAd.setEnabled(false)
        runCleanup()
        coldAppOpenAd.setAdsEnabled(false)
        addDownloadToastNativeAd.setEnabled(false)
        encourageNativeAd.setEnabled(false)
        shareLinkNativeAd.setEnabled(false)
        backedFileCleanNativeAd.setEnabled(false)
        btAddTaskDialogAd.setEnabled(false)
        magnetAddTaskDialogAd.setEnabled(false)
        videoDownloaderAddTaskDialogAd.setEnabled(false)
        videoSaveSuccessDialogAd.setEnabled(false)
        youtubeShortsFillAd.setEnabled(false)
        btAddTaskDialogAd.setEnabled(false)
        magnetAddTaskDialogAd.setEnabled(false)
        videoDownloaderAddTaskDialogAd.setEnabled(false)
        videoSaveSuccessDialogAd.setEnabled(false)
    }

    /** The getter form that callers use, in Kotlin and Java alike. */
    fun getHomeCardAd() = homeCardAd

    fun getH5SignInRewardAd() = h5SignInRewardAd

    fun getBackupFinishToastNativeAd() = backupFinishToastNativeAd

    fun getYoutubeVideoSpeedUpRewardAd() = youtubeVideoSpeedUpRewardAd

    fun getYoutubeVideoResolutionRewardAd() = youtubeVideoResolutionRewardAd

    // Kotlin callers' getter forms of these places; Java reaches the properties' own getters.
    @JvmName("resourceVideoDetailsAdPlace")
    fun getResourceVideoDetailsAd() = resourceVideoDetailsAd

    @JvmName("videoBondingNativeAdPlace")
    fun getVideoBondingNativeAd() = videoBondingNativeAd

    @JvmName("videoSaveSuccessDialogAdPlace")
    fun getVideoSaveSuccessDialogAd() = videoSaveSuccessDialogAd

    @JvmName("exitVideoDetailInsertAdPlace")
    fun getExitVideoDetailInsertAd() = exitVideoDetailInsertAd

    @JvmName("exitCloudVideoInsertAdPlace")
    fun getExitCloudVideoInsertAd() = exitCloudVideoInsertAd

    @JvmName("youtubeShortsFillAdPlace")
    fun getYoutubeShortsFillAd() = youtubeShortsFillAd

    /**
     * Each call returns a new presenter, even for a placement id used before, using the manual
     * native unit list, the resource feed layout and CreateFeedAdSwitch. Its starting enabled
     * state is the current adEnabled.
     */
    fun createFeedAd(placement: String): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            placement,
            getNativeManualAdUnitList(),
            createIconBinder(R.layout.layout_max_resource_feed_ad),
            CreateFeedAdSwitch
        ).apply { setEnabled(adEnabled) }
    }

    /** A reward presenter of the shared mediator source for one placement. */
    private fun rewardPresenter(placement: String) =
        AdSourceFactory().createRewardAdSource(rewardAd, placement, CreateRewardSceneSwitch)

    /**
     * Not cached, so every call yields a new scene. Scenes made here are not in the lists of
     * updateAdEnabled or resetAllAdStates.
     */
    fun createRewardScene(placement: String): NewH5SignInRewardAD {
        val adSource = AdSourceFactory().createRewardAdSource(rewardAd, placement, CreateRewardSceneSwitch)
        return NewH5SignInRewardAD(adSource, placement)

    }

    /**
     * Without a valid session the config is cleared. While a request is in flight, a second call
     * does nothing. On a result the in-flight mark is cleared, but only non-null data is saved and
     * posted. A failed or empty result leaves the previous config in place: cached config A stays
     * A when the server returns no data.
     */
    fun refreshConfig(context: Context) {
        if (!Account.hasValidSession()) {
            mutableConfig.postValue(null)
            return
        }
        if (configRefreshing) {
            return
        }
        configRefreshing = true
        val adsManager = AdsManager(context)
        adsManager.getAdConfig(CommonParameters(Account.secretKey, Account.accessToken)).subscribe { result ->
            configRefreshing = false
            val adConfig = result?.data
            if (adConfig != null) {
                saveConfig(adConfig)
                mutableConfig.postValue(adConfig)
            }
        }
    }

    /**
     * Like createFeedAd, but with a fixed placement name, the slide layout and its own switch; a
     * new presenter on each call.
     */
    fun createSlideAd(): MonitoredAdPresenter {
        return AdSourceFactory().createNativeAdSource(
            "ad_home_slide_native",
            getNativeManualAdUnitList(),
            createIconBinder(R.layout.layout_max_slide_feed_ad),
            CreateSlideAdSwitch
        ).apply { setEnabled(adEnabled) }
    }

    /**
     * Refreshes only when the caller has not loaded the config and no value has been delivered
     * yet. A value still pending from postValue counts as absent, so a refresh can start anyway;
     * the in-flight mark in refreshConfig then stops overlapping requests.
     */
    fun ensureConfigLoaded(context: Context, loaded: Boolean) {
        if (loaded) {
            return
        }
        if (config.value == null) {
            refreshConfig(context)
        }
    }

    /**
     * Traces: before init, nothing happens. Without a session, enabling turns on shareLinkNativeAd
     * alone and leaves the flag false. Enabling when already enabled does nothing. Disabling
     * always runs the full list, even when the flag is already false. Reading each lazy property
     * builds any placement not yet created.
     */
    fun updateAdEnabled(enabled: Boolean) {
        if (!initialized) {
            return
        }
        if (!Account.hasValidSession() && enabled) {
            shareLinkNativeAd.setEnabled(enabled)
            return
        }
        if (enabled && adEnabled == enabled) {
            return
        }
        adEnabled = enabled
        hotAppOpenAd.setRequestEnabled(enabled)
        coldAppOpenAd.setAdsEnabled(enabled)
        downloadRewardAd.rewardAdPlace.setEnabled(enabled)
        videoQualityRewardAd.rewardAd.setEnabled(enabled)
        videoSpeedUpRewardAd.adPlace.setEnabled(enabled)
        shareResourceVideoSpeedUpRewardAd.adPlace.setEnabled(enabled)
        shareResourceVideoResolutionRewardAd.rewardAd.setEnabled(enabled)
        youtubeVideoSpeedUpRewardAd.adPlace.setEnabled(enabled)
        youtubeVideoResolutionRewardAd.rewardAd.setEnabled(enabled)
        h5SignInRewardAd.adPlace.setEnabled(enabled)
        homeCardAd.setEnabled(enabled)
        homeRecentlyCardAd.setEnabled(enabled)
        timeLineAd.setEnabled(enabled)
        storageCleanCardAd.setEnabled(enabled)
        storageCleanSuccessInsertAd.setEnabled(enabled)
        imagePreviewInsertAd.setRequestEnabled(enabled)
        userCenterBannerAd.setEnabled(enabled)
        uploadListNativeAd.setEnabled(enabled)
        downloadListNativeAd.setEnabled(enabled)
        resourceVideoDetailsAd.setEnabled(enabled)
        uploadToastNativeAd.setEnabled(enabled)
        mainTabSwitchInsertAd.setEnabled(enabled)
        homeVipIconInsertAd.setEnabled(enabled)
        exitVideoDetailInsertAd.setEnabled(enabled)
        exitCloudVideoInsertAd.setEnabled(enabled)
        homeDialogAd.setEnabled(enabled)
        backupFinishToastNativeAd.setEnabled(enabled)
        exitAppDialogAd.setEnabled(enabled)
        exitVideoPlayerDialogAd.setEnabled(enabled)
        addDownloadToastNativeAd.setEnabled(enabled)
        exitCleanResultDialogAd.setEnabled(enabled)
        horizontalVideoPauseNativeAd.setEnabled(enabled)
        videoBondingNativeAd.setEnabled(enabled)
        encourageNativeAd.setEnabled(enabled)
        shareLinkNativeAd.setEnabled(enabled)
        backedFileCleanNativeAd.setEnabled(enabled)
        btAddTaskDialogAd.setEnabled(enabled)
        magnetAddTaskDialogAd.setEnabled(enabled)
        videoDownloaderAddTaskDialogAd.setEnabled(enabled)
        videoSaveSuccessDialogAd.setEnabled(enabled)
        youtubeShortsFillAd.setEnabled(enabled)
        btAddTaskDialogAd.setEnabled(enabled)
        magnetAddTaskDialogAd.setEnabled(enabled)
        videoDownloaderAddTaskDialogAd.setEnabled(enabled)
        videoSaveSuccessDialogAd.setEnabled(enabled)
    }

    /**
     * Null or non-positive ids are ignored: 0 and -1 send nothing, while 42 is passed on as "42".
     */
    fun setAdUserId(context: Context, userId: Long?) {
        if (userId != null && userId > 0) {
            AdSdkInitializer.setUserId(context, userId.toString())
        }
    }
}
