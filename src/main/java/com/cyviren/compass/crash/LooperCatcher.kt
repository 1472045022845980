/*
 * Sets up process-wide crash handling and connects it to SafeModeManager. `init` first installs
 * executor rejection logging and, when allowed, main-thread recovery. It then builds the safe-mode
 * config from remote settings and attaches the listener that performs safe-mode actions.
 * Main-thread recovery works by calling `Looper.loop` from inside a posted message. An exception
 * that escapes any later message then unwinds only to that nested call, is reported as page
 * "looper", and the loop is entered again. `isIntercepted` and `recordException` pass straight
 * through to the same manager.
 */
package com.cyviren.compass.crash

import android.app.Activity
import android.app.Application
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.kernel.base.config.DebugConfig
import com.torsavio.android.gaea.safemode.SafeModeListener
import com.torsavio.android.gaea.safemode.SafeModeManager
import com.torsavio.android.gaea.safemode.SafeScene
import com.torsavio.android.gaea.safemode.model.CrashConfig
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.remoteconfig.RemoteConfigHolder
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.stats.StatsManager
import com.cyviren.compass.ui.Navigate
import org.json.JSONObject
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

/**
 * 主线程兜底 + 安全模式联动 + RejectedHandler 统计。
 *
 * - 主线程 Looper 兜底：循环调 [Looper.loop]，捕获异常后委派给 [CrashReporter.report]；
 * - AsyncTask / ModernAsyncTask 拒绝策略 hook：转发到统计；
 * - recordException / isIntercepted / init：与 [SafeModeManager] 的联动入口。
 */
@Tag("LooperCatcher")
object LooperCatcher {

    /**
     * 非调试环境下对异步执行器安装任务拒绝处理器，
     * 并在开关打开时接管主线程 Looper。
     */
    @JvmStatic
    fun setupRejectionHandlers() {
        // Outside debug builds only. Any failure in this block is logged and the rest of the block
        // is skipped.
        if (!DebugConfig.isDebug()) {
            kotlin.runCatching {
                // Android 9.0 及以下为 AsyncTask 线程池设置拒绝处理器
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    val asyncTaskExecutor = AsyncTask.THREAD_POOL_EXECUTOR
                    (asyncTaskExecutor as? ThreadPoolExecutor)?.rejectedExecutionHandler =
                        RejectedTaskHandler(type = "AsyncTask")
                }

                // Looked up by reflection. If androidx.loader is absent, `Class.forName` throws
                // into `onFailure`, and the AsyncTask hook set above stays in place.
                val classloader = Class.forName("androidx.loader.content.ModernAsyncTask") //defined androidx.loader:loader
                val threadPoolExecutor = classloader.getDeclaredField("THREAD_POOL_EXECUTOR")
                    .get(null)
                (threadPoolExecutor as? ThreadPoolExecutor)?.rejectedExecutionHandler =
                    RejectedTaskHandler(type = "ModernAsyncTask")
            }.onFailure {
                it.e()
            }
        }

        val looperKeyOpen = CrashCatcherConfig.getInstance().isLooperKeyOpen
        "gaea open:${GaeaExceptionCatcher.isGaeaTransformInit()} looperOpen:$looperKeyOpen".d()
        // The takeover needs all three conditions: a non-debug build, the remote looper switch,
        // and an initialised gaea transform.
        if (!DebugConfig.isDebug() && looperKeyOpen && GaeaExceptionCatcher.isGaeaTransformInit()) {
            "初始化 LooperCatcher".d()
            // Posting at the front of the queue makes `loopMainLooper` the next main-thread
            // message. Every later message is then dispatched from inside it.
            Handler(Looper.getMainLooper()).postAtFrontOfQueue { loopMainLooper() }
        }
    }

    /**
     * Replaces the executor's rejection policy. A rejected task is neither run nor requeued, and
     * the submitter gets no exception. Only a statistic with the executor type and the active
     * thread count is logged.
     */
    private class RejectedTaskHandler(private val type: String) : RejectedExecutionHandler {
        override fun rejectedExecution(runnable: Runnable?, executor: ThreadPoolExecutor?) {
            kotlin.runCatching {
                StatisticsLogForMutilFields.getInstance()
                    .log("jaldevel_thread_pool_rejected", type, executor?.activeCount?.toString())
            }.onFailure {
                it.e()
            }
        }

    }

    /**
     *  主线程Looper捕获，防止未捕获异常导致退出。
     */
    private fun loopMainLooper() {
        // This loop never exits on its own. However, if `CrashReporter.report` rethrows because of
        // a level-1 ignore rule, the throw leaves `onFailure` and propagates out of this method,
        // ending the recovery.
        while (true) {
            kotlin.runCatching {
                Looper.loop()
            }.onFailure {
                it.e()
                CrashReporter.report("looper", it)

                "catchMainException".e()
            }
        }
    }

    @JvmStatic
    fun init(application: Application) {
        setupRejectionHandlers()

        val crashConfig = CrashConfig(
            launchSafeActivity = SafeModeActivity::class.java
        )
        // `enable` stays true when the config is blank or is not valid JSON. Once parsing
        // succeeds, a missing "enable" key means false. A missing required key makes
        // `getLong`/`getInt` throw, and that failure is swallowed. Fields assigned before it keep
        // their new values, and the rest keep CrashConfig defaults. For example,
        // {"enable":1,"frequencyMinGap":5000} gives enable true, sets frequencyMinGap to 5000,
        // then stops at the missing quickMinGap.
        var enable = true
        kotlin.runCatching {
            val etc = RemoteConfigHolder.getString("gaea_safe_mode_config")
            if (etc.isNotBlank()) {
                JSONObject(etc).also {
                    enable = it.optInt("enable", 0) == 1
                    crashConfig.frequencyMinGap = it.getLong("frequencyMinGap")
                    crashConfig.quickMinGap = it.getLong("quickMinGap")
                    crashConfig.totalMaxGap = it.getLong("totalMaxGap")
                    crashConfig.clientExceptionMinGap = it.getLong("clientExceptionMinGap")
                    crashConfig.clientExceptionQuickCrashCount = it.getInt("clientExceptionQuickCrashCount")
                    crashConfig.clientExceptionCrashCount = it.getInt("clientExceptionCrashCount")
                    crashConfig.launchMaxMainQuickCrashCount = it.getInt("launchMaxMainQuickCrashCount")
                    crashConfig.launchMaxMainCrashCount = it.getInt("launchMaxMainCrashCount")
                    crashConfig.launchMaxOtherQuickCrashCount = it.getInt("launchMaxOtherQuickCrashCount")
                    crashConfig.launchMaxAllProcessCrashCount = it.getInt("launchMaxAllProcessCrashCount")
                }
            }
        }
        SafeModeManager.getInstanceLazy().init(application, crashConfig, enable, DebugConfig.isDebug())
        // The listener's callbacks are what `SafeModeActivity` calls for clear, close and restart,
        // so the actions for those buttons live here.
        SafeModeManager.getInstanceLazy().listener = object : SafeModeListener {
            override fun onSafeModeTriggered(scene: SafeScene, type: String, reason: String?) {
                "onIntercept scene:$scene type:$type reason:$reason".d()
                StatisticsLogForMutilFields.getInstance().log(
                    "jaldevel_safe_mode_crash",
                    scene.name,
                    type,
                    reason
                )
                // The stats queue is flushed right after the trigger event is logged.
                StatsManager.getInstance().flush()
            }

            override fun onClearData(activity: Activity) {
                "onClear".d()
                // Reached from the clear-cache dialog's confirm button in `SafeModeActivity`.
                SafeModeManager.getInstanceLazy().clearAppData()
            }

            override fun onAppStartBlocked(application: Application) {
                "initWhenIntercept".d()
                // On the blocked-start path, stats are initialised here with `TaskSchedulerImpl`.
                StatsManager.getInstance().init(TaskSchedulerImpl)
            }

            override fun onRestart(activity: Activity) {
                // 安全退出
                "onRestart".d()
                SafeModeManager.getInstanceLazy().clearStrategyState()
                // Strategy state is cleared before the process is killed and relaunched.
                SafeModeManager.getInstanceLazy().exitApp(killProcess = true, launchIntent = true)
            }

            override fun onIgnore(fromSetting: Boolean, activity: Activity) {
                // 忽略本次，由安全模式弹窗返回时触发
                if (fromSetting) {
                    return
                }
                SafeModeManager.getInstanceLazy().clearStrategyState()
                SafeModeManager.getInstanceLazy().resetSafeMode()
                JaldevelApplication.getJaldevelInstance().appInitializer
                Navigate.launch(activity)
            }

        }
    }

    @JvmStatic
    fun isIntercepted(safeScene: SafeScene = SafeScene.APP_START): Boolean {
        return SafeModeManager.getInstanceLazy().shouldIntercept(safeScene)
    }

    /**
     * 记录异常。
     */
    @JvmStatic
    fun recordException(throwable: Throwable?, scene: SafeScene) {
        SafeModeManager.getInstanceLazy().onException(throwable, scene)
    }

}
