/*
 * Runs each lifecycle event through the internal managers synchronously on the caller's thread,
 * then posts the same event to the monitor callback if one is set. The monitor therefore receives
 * events later, in posting order, on a single background looper. setMonitorActivityCallback must
 * run before the monitor gets anything, because it stores the callback and starts the thread whose
 * looper the lazy handler uses.
 */
package com.cyviren.compass.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.jaldevel.drive.kernel.util.debug.DebugConfig
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.lifecycle.LanguageLifecycleCallbacks

/**
 * Dispatches activity lifecycle events to the internal managers and forwards them
 * to an optional monitor callback on a dedicated handler thread.
 */
class UniteActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Stays null until setMonitorActivityCallback runs; events that arrive while it is null are
     * dropped for the monitor, not queued.
     */
    private var monitorCallback: Application.ActivityLifecycleCallbacks? = null

    /**
     * Created lazily but started only in setMonitorActivityCallback, which is what gives handler a
     * running looper.
     */
    private val handlerThread: HandlerThread by lazy { HandlerThread("UniteActivityLifecycleCallbacks") }

    /**
     * First read only when an event is forwarded, which requires a monitor to be set, so the
     * thread has been started by then.
     */
    private val handler: Handler by lazy { Handler(handlerThread.looper) }

    private val activityLifecycleManager: ActivityLifecycleManager by lazy { ActivityLifecycleManager() }

    private val jaldevelActivityLifecycle: LanguageLifecycleCallbacks by lazy { LanguageLifecycleCallbacks() }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val start = System.currentTimeMillis()
        activityLifecycleManager.onActivityCreated(activity, savedInstanceState)
        jaldevelActivityLifecycle.onActivityCreated(activity, savedInstanceState)
        monitorCallback?.apply {
            // Inside apply the receiver is the monitor, so this call reaches the monitor and not
            // this class again; the other forwarding methods work the same way.
            handler.post {
                onActivityCreated(activity, savedInstanceState)
            }
        }
        // The measured time covers only the synchronous dispatch, since the monitor's work has
        // only been posted at this point.
        if (DebugConfig.isDebug()) {
            // debug-only timing message
            val message = "onActivityCreated cast time [${System.currentTimeMillis() - start}]"
        }
    }

    /**
     * Destroy goes only to activityLifecycleManager, while pause and resume go only to
     * jaldevelActivityLifecycle.
     */
    override fun onActivityDestroyed(activity: Activity) {
        activityLifecycleManager.onActivityDestroyed(activity)
        monitorCallback?.apply {
            handler.post {
                onActivityDestroyed(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val start = System.currentTimeMillis()
        jaldevelActivityLifecycle.onActivityPaused(activity)
        monitorCallback?.apply {
            handler.post {
                onActivityPaused(activity)
            }
        }
        if (DebugConfig.isDebug()) {
            // debug-only timing message
            val message = "onActivityPaused cast time [${System.currentTimeMillis() - start}]"
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val start = System.currentTimeMillis()
        jaldevelActivityLifecycle.onActivityResumed(activity)
        monitorCallback?.apply {
            handler.post {
                onActivityResumed(activity)
            }
        }
        if (DebugConfig.isDebug()) {
            // debug-only timing message
            val message = "onActivityResumed cast time [${System.currentTimeMillis() - start}]"
        }
    }

    /**
     * Save-state events reach neither internal manager nor the monitor.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        val start = System.currentTimeMillis()
        activityLifecycleManager.onActivityStarted(activity)
        jaldevelActivityLifecycle.onActivityStarted(activity)
        monitorCallback?.apply {
            handler.post {
                onActivityStarted(activity)
            }
        }
        if (DebugConfig.isDebug()) {
            // debug-only timing message
            val message = "onActivityStarted cast time [${System.currentTimeMillis() - start}]"
        }
    }

    override fun onActivityStopped(activity: Activity) {
        val start = System.currentTimeMillis()
        activityLifecycleManager.onActivityStopped(activity)
        jaldevelActivityLifecycle.onActivityStopped(activity)
        monitorCallback?.apply {
            handler.post {
                onActivityStopped(activity)
            }
        }
        if (DebugConfig.isDebug()) {
            // debug-only timing message
            val message = "onActivityStopped cast time [${System.currentTimeMillis() - start}]"
        }
    }

    fun setMonitorActivityCallback(callback: Application.ActivityLifecycleCallbacks) {
        // Only the first callback is kept; later calls return here, which also prevents a second
        // start of the thread, which HandlerThread would reject.
        monitorCallback?.apply { return }
        monitorCallback = callback
        val thread = handlerThread
        GaeaExceptionCatcher.handlerWildThread(
            "com.cyviren.compass.base.UniteActivityLifecycleCallbacks#" +
                    "setMonitorActivityCallback#38"
        )
        thread.start()
    }
}
