/*
 * Listens to every activity's lifecycle to keep the app's language and foreground state in step.
 * Each time an activity is created, applyLanguage compares the current locale's language with the
 * one seen last time and, when it differs, resets the locale and fetches configuration for the new
 * language. Pause and resume pass the activity to a LockGuard, while start and stop update a
 * started-activity counter and report to AppStatusManager. In debug builds, the first creation can
 * also apply a language override read from configuration.
 */
package com.cyviren.compass.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2
import com.jaldevel.drive.kernel.env.debug.DebugConfig
import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.AppActivityKeys
import com.cyviren.compass.business.core.domain.ConfigManager
import com.cyviren.compass.lock.LockGuard
import com.cyviren.compass.login.buildCommonParameters
import java.util.Locale

class LanguageLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    // 监测 app 的 后台/前台 情况
    private val activityTracker = LockGuard()

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it counts
     * activities currently between start and stop.
     */
    private var startedActivityCount = 0

    /**
     * Stays true until the first applyLanguage call, so the debug override is considered only
     * once.
     */
    private var firstRun = true
    /**
     * Holds the language seen on the previous applyLanguage call; it is null before the first
     * call, so the first activity never triggers a config fetch.
     */
    private var cachedLanguage: String? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val message = "onActivityCreated start : ${activity.javaClass.name}"
        applyLanguage(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (DebugConfig.isDebug()) {
            val message = "onActivityDestroyed : ${activity.javaClass.name}"
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (DebugConfig.isDebug()) {
            val message = "onActivityPaused : ${activity.javaClass.name}"
        }
        activityTracker.markBackgroundTime(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        if (DebugConfig.isDebug()) {
            val message = "onActivityResumed : ${activity.javaClass.name}"
        }
        activityTracker.lockIfIdle(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        val message = "onActivitySaveInstanceState : ${activity.javaClass.name}"
    }

    override fun onActivityStarted(activity: Activity) {
        ++startedActivityCount
        if (DebugConfig.isDebug()) {
            val message = "onActivityStarted : ${activity.javaClass.name}"
        }
        AppStatusManager.getInstance().activityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        --startedActivityCount
        if (DebugConfig.isDebug()) {
            val message = "onActivityStopped : ${activity.javaClass.name}"
        }
        AppStatusManager.getInstance().activityStopped(activity)
    }

    private fun applyLanguage(context: Context) {
        // The language is read before any debug override is applied, so an override from the first
        // run is only noticed as a change when the next activity is created.
        val newLanguage = LocaleUtils.currentLocale().language
        // 用来 debug 下验证多语言是否可用
        if (DebugConfig.isDebug() && firstRun) {
            val languageOverride = ConfigManager2.get().getString("language_switch")
            if (languageOverride.isNotBlank()) {
                LocaleUtils.applyLocale(
                    BaseShellApplication.getInstance(),
                    Locale(languageOverride)
                )
            }
        }
        firstRun = false
        val oldLanguage = cachedLanguage
        // Example: a cached language of en and a current one of fr trigger a reset and a config
        // fetch; the same language, or a null cache on the first call, skips both.
        if (oldLanguage != null && oldLanguage != newLanguage) {
            LocaleUtils.resetLocale()
            // 语言切换时, 重新拉取一次配置, 以下发对应语言的配置
            val configManager = ConfigManager(context)
            val keys = AppActivityKeys.configKeys()
            val paramsMap = Account.instance.buildCommonParameters(context)
            configManager.fetchConfig(keys, paramsMap)
        }
        // Stored on every call, changed or not, so the next comparison is made against this
        // activity's language.
        cachedLanguage = newLanguage
    }
}
