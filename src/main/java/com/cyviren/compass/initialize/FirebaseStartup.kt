/*
 * Sets up Firebase after CommonBaseStartup and ProviderInitBarrier. It runs on the main thread,
 * and the main thread waits for it. initFirebase ends the StartupMonitor lock, starts the
 * remote-config fetch, sets Crashlytics keys, wraps the default uncaught-exception handler, and
 * then starts StartupMonitor's post task. The fetch finishes asynchronously. On success,
 * onRemoteConfigFetched copies remote switches into ConfigManager2 and StartupPreferences and may
 * start keep-alive. onRemoteConfigComplete runs whether or not the fetch succeeded: it collects
 * the A/B test values and reports them as JSON now, or after the next login.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3
import com.jaldevel.drive.kernel.architecture.net.RequestCommonParams
import com.jaldevel.drive.kernel.config.debug.DebugConfig
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.kernel.util.TimeUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.gson.Gson
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.AppThreadExceptionHandler
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.KeepAliveManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.account.OnLoginCallBack
import com.cyviren.compass.config.RemoteConfigHolder
import com.cyviren.compass.device.AbiUtils
import com.cyviren.compass.monitor.StartupMonitor
import com.cyviren.compass.redpoint.BadgeManager
import com.cyviren.compass.statistics.BackgroundTimeStat
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.util.isMainProcess
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess
import java.util.Calendar

/**
 * Firebase 相关初始化。
 *
 * 包括：
 * - FirebaseRemoteConfig 异步拉取
 * - Crashlytics custom key 设置
 * - AB 测试配置上报
 */
@MultipleProcess("")
object FirebaseStartup : AndroidStartup<Unit>() {

    override fun create(context: Context) {
        initFirebase(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> =
        listOf(CommonBaseStartup::class.java, com.cyviren.compass.initialize.ProviderInitBarrier::class.java)

    /**
     * create runs on the main thread, so the Firebase calls below happen there; only the fetch
     * result arrives later.
     */
    override fun callCreateOnMainThread() = true

    override fun waitOnMainThread() = true

    fun initFirebase(context: Context) {
        StartupMonitor.endLock()
        initRemoteConfig()
        setCrashlyticsKeys()
        installExceptionHandler()
        StartupMonitor.startPostTask()
    }

    /**
     * Any Exception thrown while reading the locale, ABI or session is caught and dropped, so
     * Crashlytics setup cannot stop startup. For example, the locale key reads "en_US" for English
     * (US).
     */
    private fun setCrashlyticsKeys() {
        try {
            val locale = LocaleUtils.getCurrentLocale()
            FirebaseCrashlytics.getInstance().setCustomKey(
                "current_locale",
                "${locale.language}_${locale.country}"
            )
            FirebaseCrashlytics.getInstance().setCustomKey(
                "ABI",
                AbiUtils.getAbi()
            )
            // The user id is the account's expireTime as text, and it is set only while a valid
            // session exists.
            if (Account.hasValidSession()) {
                FirebaseCrashlytics.getInstance().setUserId(
                    "${Account.expireTime}"
                )
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun installExceptionHandler() {
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The new handler is given the previous default handler, which is null if none had been
        // set.
        val appThreadExceptionHandler = AppThreadExceptionHandler(defaultUncaughtExceptionHandler)
        Thread.setDefaultUncaughtExceptionHandler(appThreadExceptionHandler)
    }

    private fun initRemoteConfig() {
        var firebaseRemoteConfig: FirebaseRemoteConfig? = null
        try {
            // FirebaseRemoteConfig.getInstance throws IllegalStateException when the default
            // FirebaseApp is not initialized. In that case the app is initialized here and the
            // instance is taken from RemoteConfigHolder instead.
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        } catch (e: IllegalStateException) {
            e.e()
            FirebaseApp.initializeApp(BaseShellApplication.getInstance())
            firebaseRemoteConfig = RemoteConfigHolder.ConfigStore.getRemoteConfig()
        }

        // Debug builds allow a new fetch every 60 seconds; other builds use the library's default
        // interval.
        val minimumFetchIntervalInSeconds = if (DebugConfig.isDebug()) 60L
        else ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds)
            .build()

        // These analytics user properties are set before the fetch starts, so they do not depend
        // on its result.
        FirebaseAnalytics.getInstance(BaseApplication.getInstance2())
            .setUserProperty("moder_app_channel", RequestCommonParams.getChannel())
        FirebaseAnalytics.getInstance(BaseApplication.getInstance2())
            .setUserProperty("moder_user_country", LocaleUtils.getCurrentLocale().country)
        FirebaseAnalytics.getInstance(BaseApplication.getInstance2())
            .setUserProperty("moder_registration_dur", getRegistrationDays())
        val launchTimes = ConfigManager3.getInstance().getInt("user_launch_app_time", 0)
        // The launch count is capped: 3 gives "3" and 20 gives "16", so "16" stands for 16 or more
        // launches.
        FirebaseAnalytics.getInstance(BaseApplication.getInstance2())
            .setUserProperty(
                "moder_launch_app_times",
                if (launchTimes < 16) "$launchTimes" else "16"
            )

        // If no instance was obtained, the defaults, settings and fetch are all skipped.
        // setDefaultsAsync and setConfigSettingsAsync are not awaited before fetchAndActivate
        // starts.
        firebaseRemoteConfig?.run {
            setDefaultsAsync(DeviceUtil.getRemoteConfigDefaults())
            this.setConfigSettingsAsync(configSettings)
            val onStartFetchFirebaseConfig =
                this.fetchAndActivate()
            // The success listener runs only on success. The complete listener runs for every
            // outcome.
            onStartFetchFirebaseConfig.addOnSuccessListener {
                onRemoteConfigFetched(this, it)
            }
            onStartFetchFirebaseConfig.addOnCompleteListener {
                onRemoteConfigComplete(this, it)
            }
        }
    }

    private fun getRegistrationDays(): String {
        val firstLaunchAppTime = ConfigManager3.getInstance().getLong("user_first_launch_app_time", 0L)
        // A missing first-launch time (0) or a first launch today gives "1". Since the same-year
        // branch subtracts day-of-year, a first launch yesterday gives "1" as well.
        if (firstLaunchAppTime == 0L || TimeUtil.isToday(firstLaunchAppTime)) {
            return "1"
        }
        val today = Calendar.getInstance()
        val cal = Calendar.getInstance()
        cal.timeInMillis = firstLaunchAppTime
        // Within one year, a first launch on day 10 and today on day 25 give "15", and any
        // difference above 30 gives "31". Any earlier year gives "31", even for the day just
        // before 1 January.
        return if (cal[Calendar.YEAR] == today[Calendar.YEAR]) {
            val days = today[Calendar.DAY_OF_YEAR] - cal[Calendar.DAY_OF_YEAR]
            if (days > 30) "31" else "$days"
        } else {
            "31"
        }
    }

    private fun onRemoteConfigFetched(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        aBoolean: Boolean?
    ) {
        d("FirebaseRemoteConfig fetchAndActivate addOnSuccessListener result = $firebaseRemoteConfig}")
        val context = BaseApplication.getInstance2()
        // A null result ends here, before any of the switches below are saved.
        if (aBoolean == null) {
            return
        }
        // A false result triggers one more fetchAndActivate with no listeners attached, unless
        // DeviceUtil.isFetchRetryDisabled is true.
        if (!aBoolean && !DeviceUtil.isFetchRetryDisabled()) {
            firebaseRemoteConfig.fetchAndActivate()
        }
        d("getDualProcessSwitcher()=${DeviceUtil.getDualProcessSwitcher()}")
        // This reads the value saved on the previous run before it is overwritten below. So
        // keep-alive starts here only when the remote switch turns on: saved false and remote
        // true. When it was already on, KeepAliveStartup starts keep-alive from the saved flag.
        val dualProcessLocalSwitcher = ConfigManager2.getInstance()
            .getBoolean("dual_process_local_switcher", false)

        if (isMainProcess(context)) {
            BackgroundTimeStat.start()
            if (!dualProcessLocalSwitcher && DeviceUtil.getDualProcessSwitcher()) {
                d("fetchAndActivate addOnSuccessListener startKeepAlive")
                KeepAliveManager.startKeepAlive(context)
            }
        }
        // The remote switch is saved for the next launch, and it is the flag KeepAliveStartup
        // reads.
        ConfigManager2.getInstance().putBoolean(
            "dual_process_local_switcher",
            DeviceUtil.getDualProcessSwitcher()
        )
        ConfigManager2.getInstance()
            .putLong(
                "notification_bar_show_again_time",
                RemoteConfigHolder.ConfigStore.getLong("notification_bar_show_again_time")
            )
        BadgeManager.startIfNeeded()

        // 读取 startup 开关
        val useStartup = RemoteConfigHolder.ConfigStore.getBoolean("use_startup")
        // Both startup switches are saved through StartupPreferences using the application
        // context, not the remote-config object.
        StartupPreferences.setUseStartup(context, useStartup)
        val enableStartupStatistics = RemoteConfigHolder.ConfigStore.getBoolean("startup_enable_statistics")
        StartupPreferences.setStatisticsEnabled(context, enableStartupStatistics)
    }

    private fun onRemoteConfigComplete(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        task: Task<Boolean>
    ) {
        d("FirebaseRemoteConfig fetchAndActivate = ${task.isSuccessful}")
        // Only the entries whose keys appear in DeviceUtil.getAbTestKeys are kept, each value read
        // as a string. The result is a flat JSON object such as {"key":"value"}.
        val keys = DeviceUtil.getAbTestKeys()
        val map = mutableMapOf<String, String>()
        val all = firebaseRemoteConfig.all
            .filter {
                keys.contains(it.key)
            }
        all.forEach {
            val key = it.key
            val value = it.value.asString()
            map[key] = value
        }
        val json = Gson().toJson(map)
        // With a valid session the report goes out now. Otherwise a one-shot login callback sends
        // it on login. A logout first removes the callback without reporting, so that report is
        // dropped.
        if (Account.hasValidSession()) {
            reportAbTestConfig(json)
        } else {
            // 未登录时等登录后再上报
            Account.addLoginCallBack(object : OnLoginCallBack {
                override fun onLogout() {
                    Account.removeLoginCallBack(this)
                }

                override fun onLogin() {
                    reportAbTestConfig(json)
                    Account.removeLoginCallBack(this)
                }
            })
        }
    }

    private fun reportAbTestConfig(json: String?) {
        // A null json sends nothing. The other four event fields are always empty strings.
        json ?: return
        StatisticsLogForMutilFields.getInstance().logEvent("abtest_config_info", json, "", "", "", "")
    }
}
