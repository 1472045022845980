/*
 * Collects cold-start timestamps that the app sets through many small marker calls. It turns them
 * into phase durations, which are sent as statistics events in non-debug builds. startMonitoring
 * must run first: it sets the base time that every total is measured from, posts a timeout check
 * to the main looper and registers first-Activity callbacks. endNavigateAd triggers the cold-start
 * breakdown and navigateEndShowReal triggers the navigation breakdown. Once the timeout flag is
 * set, navigation timing and every logging path become no-ops.
 */
package com.cyviren.compass.monitor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

/**
 * App启动时间监控器
 */
object StartupMonitor {

    /**
     * This is the base for every total and is set only by startMonitoring. While it is still 0,
     * the totals equal raw wall-clock milliseconds.
     */
    private var attachBaseContextTime: Long = 0
    private var installProviderTime: Long = 0
    private var lockStartTime: Long = 0
    private var appCreatedTime: Long = 0
    private var appInitStartTime: Long = 0
    private var appInitEndTime: Long = 0
    private var navStartTime: Long = 0
    private var navEndTime: Long = 0
    private var lockEndTime: Long = 0
    /**
     * This is set by startPostTask. logColdStart treats it as the end of the post-init phase,
     * measured from lockEndTime.
     */
    private var appInitPostEndTime: Long = 0
    private var navIdleStartTime: Long = 0
    private var navAdStartTime: Long = 0
    private var navAdShowTime: Long = 0
    private var navShowTime: Long = 0

    /**
     * TimeoutTask sets this when no Activity was created before it ran. Nothing in this object
     * clears it again.
     */
    private var isTimedOut = false
    /**
     * The first onActivityCreated of any Activity sets this, which stops TimeoutTask from flagging
     * a timeout.
     */
    private var isActivityCreated: Boolean = false
    /**
     * This is only read into the debug breakdown of the first-Activity callback.
     */
    private var isUseStartup = false

    fun startTask(useStartup: Boolean) {
        isUseStartup = useStartup
        appInitStartTime = System.currentTimeMillis()
    }

    fun endTask() {
        appInitEndTime = System.currentTimeMillis()
    }

    fun startLock() {
        lockStartTime = System.currentTimeMillis()
    }

    fun endLock() {
        lockEndTime = System.currentTimeMillis()
    }

    fun startPostTask() {
        appInitPostEndTime = System.currentTimeMillis()
    }

    fun startApplication() {
        appCreatedTime = System.currentTimeMillis()
    }

    fun startInstallProvider() {
        installProviderTime = System.currentTimeMillis()
    }

    fun startNavigate() {
        // Only the first call before a timeout counts, so later calls keep the original timestamp.
        if (!isTimedOut && navStartTime == 0L) {
            navStartTime = System.currentTimeMillis()
        }
    }

    fun endNavigateAd() {
        // The zero check means the cold-start breakdown is logged at most once per process.
        if (!isTimedOut && navEndTime == 0L) {
            navEndTime = System.currentTimeMillis()
            logColdStart()
        }
    }

    fun startNavigateIdle() {
        navIdleStartTime = System.currentTimeMillis()
    }

    fun navigateAdStart() {
        navAdStartTime = System.currentTimeMillis()
    }

    fun navigateAdShow() {
        navAdShowTime = System.currentTimeMillis()
    }

    fun navigateEndShowReal() {
        // This has no first-call guard, unlike endNavigateAd, so logNavigate runs on every call.
        navShowTime = System.currentTimeMillis()
        logNavigate()
    }

    fun isTimedOut(): Boolean {
        return isTimedOut
    }

    /**
     * Log the startup times
     */
    private fun logColdStart() {
        // A timed-out start is not reported at all, so slow or interrupted launches do not skew
        // the statistics.
        if (isTimedOut) {
            return
        }

        // This segment runs from the monitoring base to the provider marker. For example, with
        // attach at 1000 and installProvider at 1150, the result is 150 ms.
        val attachBaseTime = installProviderTime - attachBaseContextTime
        val installTime = lockStartTime - installProviderTime
        val appInitTime = appInitEndTime - appInitStartTime
        val lockTime = lockEndTime - lockStartTime
        val appInitPostTime = appInitPostEndTime - lockEndTime
        // The application onCreate segment is measured from lockStartTime, not from
        // appInitStartTime. So it includes the init task and the lock wait.
        val appCreateTime = appCreatedTime - lockStartTime
        val navIdleTime = navStartTime - appCreatedTime
        val navigateTime = navEndTime - navStartTime
        val appCreateTook = appCreatedTime - attachBaseContextTime
        // This is the overall cold start. For example, with attach at 1000 and the navigation end
        // at 3400, the total is 2400 ms.
        val totalStartupTime = navEndTime - attachBaseContextTime

        // Debug builds only assemble a readable breakdown. Other builds send the two statistics
        // events below.
        if (DebugConfig.isDebug()) {
            val message = "cold start时间统计 " +
                    "\n attachBaseContext : $attachBaseContextTime - $installProviderTime $attachBaseTime" +
                    "\n installProvider   : $installProviderTime - $lockStartTime $installTime" +
                    "\n appInit           : $appInitStartTime - $appInitEndTime $appInitTime" +
                    "\n lockWait          : $lockStartTime - $lockEndTime $lockTime" +
                    "\n appInitPost       : $lockEndTime - $appInitPostEndTime $appInitPostTime" +
                    "\n appOnCreate       : $lockStartTime - $appCreatedTime $appCreateTime" +
                    "\n waitNav           : $appCreatedTime - $navStartTime $navIdleTime" +
                    "\n navSegment        : $navStartTime - $navEndTime $navigateTime" +
                    "\n appSegment        : $attachBaseContextTime - $appCreatedTime $appCreateTook" +
                    "\n coldStartAll      : $attachBaseContextTime - $navEndTime $totalStartupTime"
        } else {
            // The two events overlap: both carry appCreateTime and totalStartupTime, while each
            // adds its own finer segments.
            StatisticsLogForMutilFields.getInstance().log(
                "cold_startup_trace_1",
                appInitTime.toString(),
                lockTime.toString(),
                appInitPostTime.toString(),
                appCreateTime.toString(),
                appCreateTook.toString(),
                totalStartupTime.toString()
            )
            StatisticsLogForMutilFields.getInstance().log(
                "cold_startup_trace",
                attachBaseTime.toString(),
                installTime.toString(),
                appCreateTime.toString(),
                navIdleTime.toString(),
                navigateTime.toString(),
                totalStartupTime.toString()
            )
        }
    }

    private fun logNavigate() {
        if (isTimedOut) {
            return
        }

        val navResumeTime = navEndTime - navStartTime
        val navIdleTime = navIdleStartTime - navEndTime
        // The ad wait is 0 when the ad phase never started. For example, an idle start at 5000 and
        // an ad start at 5200 give 200.
        val navAdWaitTime = if (navAdStartTime == 0L) 0L else navAdStartTime - navIdleStartTime
        val navAdShowDuration = if (navAdShowTime == 0L) 0L else navAdShowTime - navAdStartTime
        // This duration is measured from the idle start, not from the ad show, so it covers any ad
        // time as well.
        val navShowDuration = if (navShowTime == 0L) 0L else navShowTime - navIdleStartTime
        // navShowTime is always set just before this runs, so the total is measured to the real
        // display of navigation.
        val allTime = navShowTime - attachBaseContextTime

        if (DebugConfig.isDebug()) {
            val message = "navigate 时间统计\n" +
                    " navResume         : $navResumeTime\n" +
                    " navIdle           : $navIdleTime\n" +
                    " navAdWait         : $navAdWaitTime\n" +
                    " navAdShow         : $navAdShowDuration\n" +
                    " navShow           : $navShowDuration\n" +
                    " all               : $allTime"
        } else {
            StatisticsLogForMutilFields.getInstance().log(
                "navigate_startup_subdivide_2",
                navResumeTime.toString(),
                navIdleTime.toString(),
                navAdWaitTime.toString(),
                navAdShowDuration.toString(),
                navShowDuration.toString(),
                allTime.toString()
            )
        }
    }

    /**
     * 执行时仍没有Activity创建，则标记为超时
     */
    private object TimeoutTask : Runnable {

        /**
         * This runs once, whenever the main looper reaches the message posted by startMonitoring.
         * If no Activity has been created by then, the start is flagged as timed out.
         */
        override fun run() {
            if (!isActivityCreated) {
                isTimedOut = true
            }
        }
    }

    /**
     * Remembers the first created and the first resumed Activity. On the first resumed Activity
     * whose simple class name contains "Navigate", it unregisters itself and reports their offsets
     * from attachBaseContextTime.
     */
    private class FirstActivityCallbacks : Application.ActivityLifecycleCallbacks {

        private var firstActivityName: String = ""
        private var firstResumedActivityName: String = ""
        private var firstCreatedTime: Long = 0
        private var firstResumedTime: Long = 0


        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            isActivityCreated = true
            val activityName = activity::class.java.simpleName
            // The zero sentinel keeps only the first Activity, even though every creation sets
            // isActivityCreated.
            if (firstCreatedTime == 0L) {
                firstCreatedTime = System.currentTimeMillis()
                firstActivityName = activityName
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            val activityName = activity::class.java.simpleName
            if (firstResumedTime == 0L) {
                firstResumedTime = System.currentTimeMillis()
                firstResumedActivityName = activityName
            }

            if (activityName.contains("Navigate")) {
                // Unregistering happens before the timeout check, so the callback is removed even
                // when nothing is reported.
                BaseApplication.getInstance()
                    .unregisterActivityLifecycleCallbacks(this)

                if (isTimedOut) {
                    return
                }

                // For example, with attach at 1000, the first Activity created at 1800 and the
                // Navigate Activity resumed at 2600, the offsets are 800 and 1600.
                val firstActCreated: Long = firstCreatedTime - attachBaseContextTime
                val firstActResumed: Long = firstResumedTime - attachBaseContextTime
                val navigateResumed: Long = System.currentTimeMillis() - attachBaseContextTime

                if (DebugConfig.isDebug()) {
                    val message =
                        "首Activity展示耗时监控\n useStartup                    : ${isUseStartup}\n firstLaunchedActivity         : $firstActivityName\n firstActCreated               : $firstActCreated\n firstResumedActivity          : $firstResumedActivityName\n firstActResumed               : $firstActResumed\n navigateResumed               : $navigateResumed"
                } else {
                    StatisticsLogForMutilFields.getInstance().log(
                        "cold_startup_trace_monitor",
                        firstActivityName,
                        firstActCreated.toString(),
                        firstResumedActivityName,
                        firstActResumed.toString(),
                        navigateResumed.toString()
                    )
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    /**
     * Must be called before any other marker, because every total subtracts the base time set
     * here.
     */
    fun startMonitoring() {
        val currentTime = System.currentTimeMillis()
        attachBaseContextTime = currentTime

        val handler = Handler(Looper.getMainLooper())
        // The task is posted without a delay, so an Activity must be created before the main
        // looper processes this message, or the start counts as timed out.
        handler.post(TimeoutTask)

        BaseApplication.getInstance()
            .registerActivityLifecycleCallbacks(FirstActivityCallbacks())
    }
}
