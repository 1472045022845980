/*
 * Singleton that decides whether a crash-prone scene should be blocked and carries out safe-mode
 * exits. init captures the current default uncaught exception handler, sets up logging,
 * ProcessUtils and the store, and registers three strategies over one shared CrashStrategy. The
 * other calls see enabled as false until init has run. Crashes are recorded through onException,
 * and shouldIntercept asks the strategies that cover a scene and notifies the listener.
 * registerActivities redirects the package's activities to the configured safe activity through
 * ComponentRegistry, and resetSafeMode resets that registry.
 */
package com.torsavio.android.gaea.safemode

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Process
import androidx.core.content.ContextCompat
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.android.gaea.safemode.common.SafeModeLogger
import com.torsavio.android.gaea.safemode.common.ProcessUtils
import com.torsavio.android.gaea.safemode.common.component.ComponentRegistry
import com.torsavio.android.gaea.safemode.strategy.ClientExceptionStrategy
import com.torsavio.android.gaea.safemode.strategy.CrashCntStrategy
import com.torsavio.android.gaea.safemode.strategy.CrashStrategy
import com.torsavio.android.gaea.safemode.strategy.FrequencyStrategy
import com.torsavio.android.gaea.safemode.strategy.ISafeStrategy
import com.torsavio.android.gaea.safemode.utils.store.SPStore
import com.cyviren.compass.crash.GaeaExceptionCatcher
import java.util.SortedSet
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.concurrent.thread
import kotlin.system.exitProcess

class SafeModeManager private constructor() {
    /**
     * Read only in registerActivities, after the enabled check, which passes only once init has
     * run.
     */
    private lateinit var crashConfig: CrashConfig

    private var enabled: Boolean = false

    /**
     * killProcess finishes every app task unless a restart is also requested, then kills the app's
     * other processes; launchIntent restarts through the launcher intent. Either way the current
     * process is killed, and exitProcess(0) follows only when killProcess is true. Example:
     * exitApp(true, true) keeps the tasks, kills the other processes, starts the launcher
     * activity, then kills itself.
     */
    fun exitApp(killProcess: Boolean = false, launchIntent: Boolean = false) {
        val exitAll = killProcess
        val restart = launchIntent
        if (exitAll) {
            val am = application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (!restart) {
                am?.appTasks?.forEach {
                    runCatching {
                        it.finishAndRemoveTask()
                    }
                }
            }
            SafeModeLogger.log("exit remove all task end", "exitApp")
            am?.runningAppProcesses?.forEach {
                // The current process is skipped here because it is killed last, after the restart
                // intent is sent.
                if (it.pid != Process.myPid()) {
                    SafeModeLogger.log("exit process:${it.processName}", "exitApp")
                    Process.killProcess(it.pid)
                }
            }
            SafeModeLogger.log("exit other process end", "exitApp")
        }
        if (restart) {
            SafeModeLogger.log("restart app", "exitApp")
            application?.let {
                runCatching {
                    val intent = it.packageManager?.getLaunchIntentForPackage(it.packageName)
                    if (intent != null) {
                        // NEW_TASK is needed because the start comes from the Application context,
                        // not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                        ContextCompat.startActivity(it, intent, null)
                    }
                }
            }
        }
        // Shortly afterwards, hand a forced exception to the original uncaught exception handler
        GaeaExceptionCatcher.handlerWildThread("com.torsavio.android.gaea.safemode.SafeModeManager#exitApp#172")
        // The thread waits 15 ms and then passes a forced IllegalStateException to the handler
        // captured in init.
        thread(start = true) {
            Thread.sleep(15)
            SafeModeLogger.log("notify system kill current process", "exitApp")
            defaultHandler?.uncaughtException(
                Thread.currentThread(),
                IllegalStateException("safemode force exit!")
            )
        }
        SafeModeLogger.log("exit current process", "exitApp")
        Process.killProcess(Process.myPid())
        if (exitAll) {
            exitProcess(0)
        }
    }

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    var application: Application? = null
        private set
    var listener: SafeModeListener? = null
    private var strategyImpl: CrashStrategy? = null
    /**
     * Keeps onAppStartBlocked from firing more than once for this instance.
     */
    private var appStartHandled = false

    companion object {
        val instance: SafeModeManager by lazy {
            SafeModeManager()
        }

        @JvmStatic
        fun getInstanceLazy(): SafeModeManager = instance
    }

    private val strategies: SortedSet<ISafeStrategy> by lazy {
        // Higher priority first; equal priorities never compare as equal so every strategy is kept
        ConcurrentSkipListSet<ISafeStrategy> { o1, o2 ->
            (o2.priority() - o1.priority()).let { if (it == 0) -1 else it }
        }
    }

    /**
     * A null app returns before any state changes. With enabled false, the config and handler are
     * still stored but no strategies are created, so onException and shouldIntercept do nothing.
     */
    @JvmOverloads
    fun init(
        app: Application?, crashConfig: CrashConfig, enabled: Boolean = true, debug: Boolean = false
    ) {
        if (app == null) {
            return
        }
        application = app
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        com.torsavio.android.gaea.safemode.common.SafeModeLogger.setDebug(debug)
        ProcessUtils.init(app)
        this.enabled = enabled
        this.crashConfig = crashConfig
        if (!enabled) {
            return
        }

        val store = SPStore.instance.apply {
            init(app)
        }
        strategyImpl = CrashStrategy(store, crashConfig)

        strategyImpl?.run {
            with(strategies) {
                add(FrequencyStrategy(this@SafeModeManager, this@run, crashConfig))
                add(CrashCntStrategy(this@SafeModeManager, this@run, crashConfig))
                add(ClientExceptionStrategy(this@SafeModeManager, this@run, crashConfig))
            }
        }
    }

    fun onException(e: Throwable?, scene: SafeScene) {
        if (!enabled) {
            return
        }
        strategyImpl?.onCrash(e, scene)
    }

    fun shouldIntercept(scene: SafeScene): Boolean {
        if (!enabled) {
            return false
        }
        var isIntercept = false
        // Strategies are visited in descending priority, and every matching one is asked, even
        // after one intercepts. Each intercepting one fires onSafeModeTriggered, and the returned
        // value is the verdict of the last one asked; no match returns false.
        strategies.filter {
            scene in it.getScenes()
        }.forEach {
            SafeModeLogger.log(it, "process strategy")
            isIntercept = it.shouldIntercept(scene)
            SafeModeLogger.log(isIntercept, "need intercept")
            if (isIntercept) {
                // Only an APP_START interception by CrashCntStrategy reports onAppStartBlocked,
                // and only when an application is set.
                if (!appStartHandled && scene == SafeScene.APP_START && it is CrashCntStrategy) {
                    application?.let {
                        appStartHandled = true
                        this.listener?.onAppStartBlocked(it)
                    }
                }
                this.listener?.onSafeModeTriggered(
                    scene, it.name(), it.getStrategyReason()
                )
            }
        }
        return isIntercept
    }

    fun isFromSetting(intent: Intent?): Boolean {
        // A null intent or a missing extra gives false.
        return intent?.getStringExtra("sm_from") == "from_setting"
    }

    fun isLauncherIntent(intent: Intent?): Boolean {
        return intent != null && intent.action == Intent.ACTION_MAIN && intent.hasCategory(
            Intent.CATEGORY_LAUNCHER
        )
    }

    /**
     * Returns false when disabled or when ComponentRegistry rejects the package. Otherwise each
     * enabled activity is registered against the safe activity's class name. Exceptions are
     * swallowed, so true means the package check passed, not that every registration did.
     */
    fun registerActivities(): Boolean {
        if (!enabled) {
            return false
        }
        var mParsed = false
        application?.run {
            runCatching {
                val info = packageManager.getPackageInfo(
                    application!!.packageName, PackageManager.GET_ACTIVITIES
                ).apply {
                    mParsed = ComponentRegistry.getInstance().checkPackage(application!!)
                }
                if (!mParsed) {
                    SafeModeLogger.log("pach failed!")
                    return@runCatching
                }

                info.activities.filter {
                    it.enabled
                }.forEach {
                    ComponentRegistry.getInstance()
                        .register(it.name, crashConfig.launchSafeActivity.canonicalName)
                }
            }
        }
        return mParsed
    }

    fun resetSafeMode() {
        // Not gated by enabled; when disabled, strategyImpl is null and only the registry is
        // reset.
        ComponentRegistry.getInstance().reset()
        strategyImpl?.setInterceptFlag(false)
    }

    fun clearStrategyState() {
        if (!enabled) {
            return
        }
        strategyImpl?.cleanRecords()
    }

    fun clearAppData() {
        (application?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.clearApplicationUserData()
    }
}
