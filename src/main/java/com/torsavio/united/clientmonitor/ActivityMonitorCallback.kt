/*
 * Decides when the app as a whole enters or leaves the foreground by tracking which activities are
 * started but not yet stopped. When the first activity starts, the time since the last full stop
 * decides between a cold start, a hot start, or a quick return that is ignored. On a start it
 * pushes a foreground ForegroundState to the monitors and starts the session. When the last
 * activity stops, it records the stop time and posts endMonitor 100 ms later, and endMonitor does
 * nothing if an activity has started again by then. Resume callbacks let the launch monitors
 * record a cold or hot launch while they are waiting for one.
 */
package com.torsavio.united.clientmonitor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.extension.e
import com.torsavio.united.clientmonitor.core.ForegroundState
import com.torsavio.united.clientmonitor.monitor.FrameMonitor
import com.torsavio.united.clientmonitor.monitor.HotLaunchMonitor
import com.torsavio.united.clientmonitor.monitor.LaunchMonitor
import com.torsavio.united.clientmonitor.monitor.MemoryMonitor
import com.torsavio.united.clientmonitor.monitor.NetworkMonitor
import com.torsavio.united.clientmonitor.monitor.ResourceMonitor
import com.torsavio.united.clientmonitor.monitor.SessionMonitor
import com.torsavio.united.core.debug.discount
import com.torsavio.united.core.util.MainHandlerHolder

@Tag("MonitorActivityCallback")
internal class ActivityMonitorCallback : Application.ActivityLifecycleCallbacks {

    /**
     * Keys from localKey for activities that are started and not yet stopped, so its size is the
     * number of visible activities; because it is a set, a repeated start of the same instance is
     * counted once.
     */
    private val activityHolder = HashSet<String>()

    private val memoryMonitor = NetworkMonitor()

    private val frameMonitor = FrameMonitor()

    private val sessionMonitor = SessionMonitor()

    private val resourceMonitor = ResourceMonitor()

    private val networkMonitor = MemoryMonitor()

    private val hotLaunchMonitor = HotLaunchMonitor()

    /**
     * Zero means no full stop has happened since this callback was created, which
     * onActivityStarted treats as a cold start.
     */
    private var lastStopTime = 0L

    /**
     * Runs from the delayed post in onActivityStopped; it pushes an all-false state to four
     * monitors and ends the session, but returns early if an activity started during the delay or
     * the context is null.
     */
    private fun endMonitor(context: Context?) {
        if (activityHolder.isNotEmpty() || context == null) {
            if (Logger.enable) discount("endMonitor context=$context currentFrontCount=${activityHolder.size} illegal").e()
            return
        }
        if (Logger.enable) discount("endMonitor context=$context currentFrontCount=${activityHolder.size}").d()
        ForegroundState(
            false,
            false,
            false
        ).let { state ->
            memoryMonitor.updateState(context, state)
            frameMonitor.updateState(context, state)
            resourceMonitor.updateState(context, state)
            networkMonitor.updateState(context, state)
        }
        sessionMonitor.end(context)
    }

    /**
     * Combining the class name with hashCode lets two live instances of the same activity class
     * usually get separate entries in activityHolder.
     */
    private fun Activity.localKey(): String {
        return "${this.javaClass.name}${this.hashCode()}"
    }

    /**
     * On a hot start the hot launch monitor is reset before the new state is pushed; the first-use
     * flag is read once and shared by the state and the session start.
     */
    private fun startMonitor(context: Context?, isColdStart: Boolean) {
        if (Logger.enable) discount("startMonitor context=$context isColdStart=$isColdStart").d()
        if (context == null) return
        if (!isColdStart) hotLaunchMonitor.reset()
        val isFirstUse = AppStartChecker.isFirstUseApp(context)
        ForegroundState(
            true,
            isColdStart,
            isFirstUse
        ).let { state ->
            memoryMonitor.updateState(context, state)
            frameMonitor.updateState(context, state)
            sessionMonitor.start(context, isColdStart, isFirstUse)
            resourceMonitor.updateState(context, state)
            networkMonitor.updateState(context, state)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (Logger.enable) discount("onActivityCreated ${activity.localKey()}").d()
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (Logger.enable) discount("onActivityDestroyed ${activity.localKey()}").d()
    }

    override fun onActivityPaused(activity: Activity) {
        if (Logger.enable) discount("onActivityPaused ${activity.localKey()}").d()
    }

    /**
     * Both launch checks can fire for the same activity, and "ignore" is logged only when neither
     * of them recorded it.
     */
    override fun onActivityResumed(activity: Activity) {
        var isRecord = false
        if (LaunchMonitor.isWaitingForColdLaunch()) {
            if (Logger.enable) discount("onActivityResumed recording cold launch ${activity.localKey()}").d()
            LaunchMonitor.recordColdLaunch(activity)
            isRecord = true
        }

        if (hotLaunchMonitor.isWaitingForHotLaunch()) {
            if (Logger.enable) discount("onActivityResumed recording hot launch ${activity.localKey()}").d()
            hotLaunchMonitor.recordHotLaunch(activity)
            isRecord = true
        }

        if (!isRecord) {
            if (Logger.enable) discount("onActivityResumed ignore ${activity.localKey()}").d()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (Logger.enable) discount("onActivitySaveInstanceState ${activity.localKey()}").d()
    }

    override fun onActivityStarted(activity: Activity) {
        if (Logger.enable) discount("onActivityStarted ${activity.localKey()}  activitySet=${activityHolder.joinToString()}").d()
        activityHolder.add(activity.localKey())
        // A size of 1 right after the add means the app just went from no visible activity to one.
        if (activityHolder.size == 1) {
            val context = activity.application
            val lastStop = lastStopTime
            val now = System.currentTimeMillis()
            // Example: last stop at 1000 ms and this start at 1050 ms give diff 50, so the else
            // branch runs and the pending endMonitor later sees a non-empty set and returns; a
            // start at 1200 ms gives 200, so endMonitor has already run at about 1100 ms and a hot
            // start follows.
            val diff = now - lastStop
            when {
                lastStop == 0L -> {
                    // cold start
                    startMonitor(context, true)
                }
                diff > 100 -> {
                    // hot start
                    startMonitor(context, false)
                }
                else -> {
                    // A return within 100 ms of the last stop keeps the current foreground state:
                    // nothing is started here, and the delayed end is cancelled by its own check.
                    if (Logger.enable) discount("onActivityStarted ${activity.localKey()} ignore front status").e()
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (Logger.enable) discount("onActivityStopped ${activity.localKey()} activitySet=${activityHolder.joinToString()}").d()
        activityHolder.remove(activity.localKey())
        if (activityHolder.isEmpty()) {
            val context = activity.application
            // Stored before the post so the next first start can measure the gap.
            lastStopTime = System.currentTimeMillis()
            // The 100 ms delay matches the threshold in onActivityStarted, so a start inside that
            // window keeps the pending end from taking effect.
            MainHandlerHolder.mainHandler.postDelayed({ endMonitor(context) }, 100)
        }
    }
}
