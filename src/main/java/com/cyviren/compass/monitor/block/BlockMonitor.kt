/*
 * Runs two sampled jank monitors. start registers an Activity lifecycle listener for users sampled
 * by the v1 rate. On each resume, Activities with a per-class sampling rate may get a frame
 * listener that counts frames over a duration threshold. Each window reports its janky percentage,
 * at most five times. On pause, the listener flushes its window and is removed through the
 * class-name map. The v2 path installs a jank watcher for sampled users and starts or stops it
 * with foreground and background changes.
 */
package com.cyviren.compass.monitor.block

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.FrameMetrics
import android.view.Window
import androidx.annotation.RequiresApi
import com.jaldevel.drive.kernel.BaseShellApplication
import com.jaldevel.drive.kernel.system.TimeProvider
import com.github.moduth.blockcanary.BlockCanary
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.w
import com.torsavio.united.clientmonitor.core.ClientMonitorEvent
import com.torsavio.united.clientmonitor.core.PageDurationMonitor
import com.cyviren.compass.AppStatusManager
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

@Tag("BlockMonitor")
class BlockMonitor(private val config: BlockMonitorConfig) {

    /**
     * The map is keyed by Activity class name, so a second instance of the same class replaces the
     * earlier entry.
     */
    private val activeFrameListeners = HashMap<String, BaseFrameMetricsListener>()

    @RequiresApi(Build.VERSION_CODES.N)
    private class FrameMetricsListener(
        private val monitor: BlockMonitor,
        private val activity: Activity,
        private val activityName: String,
        private val config: BlockMonitorConfig,
    ) : BaseFrameMetricsListener {

        private var allFrames = 0L
        private var jankyFrames = 0L
        // This starts at 1, labels the report section and caps reporting at five windows per
        // listener.
        private var reportTimes = 1

        override fun onFrameMetricsAvailable(
            window: Window,
            frameMetrics: FrameMetrics,
            dropCountSinceLastInvocation: Int,
        ) {
            // After the fifth report, the next frame detaches the listener. Its final flush then
            // hits the cap in report.
            if (reportTimes > 5) {
                monitor.stopFrameMonitor(activity)
                return
            }

            @Suppress("NAME_SHADOWING") val frameMetrics = FrameMetrics(frameMetrics)
            allFrames += 1
            val frameTime = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION)
            // Converts nanoseconds to ms. For example, 20,000,000 ns becomes 20 ms, which is janky
            // against a 16 ms threshold.
            val frameTimeInMs = frameTime * 1e-6
            if (frameTimeInMs > config.v1BlockDurationMin16Ms) {
                jankyFrames += 1
            }
            // A window is reported once it reaches 1000 frames.
            if (allFrames < 1000) {
                // 每1000帧统计一次
                return
            }
            report()
        }

        override fun onStopFrameMetrics() {
            // When the listener stops early, a partial window is flushed only if it has at least
            // 300 frames, so report never divides by zero.
            if (allFrames < 300) {
                return
            }
            // 至少大于300帧再上报
            report()
        }

        private fun report() {
            if (reportTimes > 5) {
                // 单活跃周期最多上报5次
                return
            }
            val rateMonitor = PageDurationMonitor(
                BaseShellApplication.getContext(),
                "block_rate_monitor_v1_v2",
                "section_$reportTimes",
                null,
                100L
            )
            rateMonitor.start(0)
            // The percentage is an integer and is truncated. For example, 37 janky frames out of
            // 1000 give 3.
            val rate = jankyFrames * 100 / allFrames
            rateMonitor.end(rate)
            StatisticsLogForMutilFields.getInstance()
                .log(
                    "block_rate_v1_not_monitor",
                    rate.toString(),
                    activityName,
                    reportTimes.toString()
                )
            // Resets the counters so the next section starts a fresh window.
            ++reportTimes
            allFrames = 0
            jankyFrames = 0
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun startFrameMonitor(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val activityName = activity::class.java.name
            // Activities with no configured rate read as 0 and are never monitored.
            val samplingRate = config.v1ActivityAndSamplingRate[activityName] ?: 0
            if (samplingRate <= 0) {
                return
            }

            // 为Activity生成随机数，判断其是否符合采样率，如果符合，则本次活跃周期内统计该Activity的block率
            val luckyNumber = (1..100).random()
            // The draw is 1 to 100, so a rate of 30 passes for draws 1 to 30, about 30% of
            // resumes.
            if (luckyNumber > samplingRate) {
                // 没有中奖
                return
            }

            val listener = FrameMetricsListener(
                monitor = this,
                activity = activity,
                activityName = activityName,
                config = config,
            )
            // Handler() binds to the calling thread's Looper, which here is the lifecycle
            // callback's thread.
            activity.window.addOnFrameMetricsAvailableListener(listener, Handler())
            activeFrameListeners[activityName] = listener
        } else {
            "FrameMetrics can work only with Android SDK 24 (Nougat) and higher".w()
        }
    }

    private class ActivityLifecycleListener(private val monitor: BlockMonitor) :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun onActivityResumed(activity: Activity) {
            monitor.startFrameMonitor(activity)
        }

        @RequiresApi(Build.VERSION_CODES.N)
        override fun onActivityPaused(activity: Activity) {
            monitor.stopFrameMonitor(activity)
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

    }

    /**
     * The listener is lazy, so every registration uses the same instance.
     */
    private val activityCallback by lazy { ActivityLifecycleListener(this) }

    private fun registerActivityCallbacks() {
        if (config.v1SamplingUserRate <= 0) {
            // 用户采样率
            return
        }

        // A threshold below 16 ms disables frame monitoring entirely.
        if (config.v1BlockDurationMin16Ms < 16) {
            // 最小时间阈值过滤
            return
        }

        val samplingConfig = config.v1ActivityAndSamplingRate
        if (samplingConfig.isNullOrEmpty()) {
            // 没有配置的Activity则不统计
            return
        }

        // One draw per start decides whether this user's session is sampled at all.
        val luckyUserNumber = (1..100).random()
        if (luckyUserNumber > config.v1SamplingUserRate) {
            // 本周期app未中奖
            return
        }

        BaseShellApplication.getContext().registerActivityLifecycleCallbacks(activityCallback)
    }

    class AppForegroundListener(
        private val blockCanary: BlockCanary,
        private val isDebug: Boolean,
    ) : AppStatusManager.AppStatusListener {

        /**
         * A value of -1 means the app has not yet gone to the background.
         */
        private var lastForegroundTime = -1L

        override fun onForeground(activity: Activity?) {
            // For example, going to the background at t and returning at t+31000 reports again,
            // but returning at t+20000 does not. Either way the watcher restarts.
            if (lastForegroundTime == -1L || TimeProvider.now() - lastForegroundTime > 30 * 1_000L) {
                // 只有首次进入前台、或者距上次进入后台超过30s才触发一次上报
                if (!isDebug) {
                    ClientMonitorEvent("block_rate_monitor_v2_v2").report(BaseShellApplication.getContext())
                }
            }
            blockCanary.start()
        }

        override fun onBackground(activity: Activity?) {
            lastForegroundTime = TimeProvider.now()
            blockCanary.stop()
        }

    }

    /**
     * 初始化BlockCanary的组件类，并在前后台回调中加入是否监控的判断
     */
    private fun startBlockCanary(debug: Boolean) {
        // Debug mode skips sampling and uses the debug context.
        if (!debug) {
            if (config.v2SamplingUserRate <= 0) {
                return
            }
            val luckyUserNumber = (1..100).random()
            if (luckyUserNumber > config.v2SamplingUserRate) {
                // 本周期app未中奖
                return
            }
        }
        val blockCanary = BlockCanary.install(
            BaseShellApplication.getContext(),
            if (debug) DebugBlockCanaryContext() else ReleaseBlockCanaryContext(config.uploadStack)
        )
        AppStatusManager.getInstance().addListener(AppForegroundListener(blockCanary, debug))
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private fun stopFrameMonitor(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val activityName = activity::class.java.name
            val frameListener = activeFrameListeners[activityName]
            if (frameListener != null) {
                // The partial window is flushed before the listener is detached, so the last
                // sample is kept.
                frameListener.onStopFrameMetrics()
                activity.window.removeOnFrameMetricsAvailableListener(frameListener)
                activeFrameListeners.remove(activityName)
            }
        }
    }

    fun start() {
        registerActivityCallbacks()
        // start always passes false, so sampling applies and the release context is used.
        startBlockCanary(false)
    }

    fun release() {

    }
}
