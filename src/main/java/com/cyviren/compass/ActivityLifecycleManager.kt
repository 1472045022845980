package com.cyviren.compass

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the stack of live activities (in creation order) and whether the app is in the
 * foreground (some activity started and not stopped). The app's lifecycle callbacks
 * (UniteActivityLifecycleCallbacks) feed one instance; the state is shared, so callers read it
 * through the static members. Listeners hear when the app goes to the foreground or background
 * and when the top activity changes.
 */
class ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {

    /** Hears the top activity (the latest live one, null when none is left) change. */
    interface TopActivityChangeListener {
        fun onTopActivityChanged(activity: Activity?)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.remove(activity)
        activities.add(activity)
        notifyTopChanged()
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            notifyVisibility(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) {
            startedCount--
            if (startedCount == 0) {
                notifyVisibility(false)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        val wasTop = activities.lastOrNull() === activity
        activities.remove(activity)
        if (wasTop) {
            notifyTopChanged()
        }
    }

    companion object {
        private val activities = CopyOnWriteArrayList<Activity>()
        private val visibilityListeners = CopyOnWriteArrayList<AppVisibilityListener>()
        private val foregroundListeners = CopyOnWriteArrayList<(Boolean) -> Unit>()
        private val topActivityListeners = CopyOnWriteArrayList<TopActivityChangeListener>()

        @Volatile
        private var startedCount = 0

        private fun notifyVisibility(visible: Boolean) {
            visibilityListeners.forEach { it.onVisibilityChanged(visible) }
            foregroundListeners.forEach { it(visible) }
        }

        private fun notifyTopChanged() {
            val top = getTopActivity()
            topActivityListeners.forEach { it.onTopActivityChanged(top) }
        }

        /** The latest created activity that is still alive. */
        @JvmStatic
        fun getTopActivity(): Activity? = activities.lastOrNull()

        @JvmStatic
        fun getCurrentActivity(): Activity? = getTopActivity()

        @JvmStatic
        fun currentActivity(): Activity? = getTopActivity()

        @get:JvmName("currentActivityValue")
        val currentActivity: Activity?
            get() = getTopActivity()

        @JvmStatic
        fun isAppForeground(): Boolean = startedCount > 0

        @JvmStatic
        fun isForeground(): Boolean = isAppForeground()

        /** The live activities, oldest first. */
        @JvmStatic
        fun getActivities(): List<Activity> = activities.toList()

        @JvmStatic
        fun getAllActivities(): List<Activity> = getActivities()

        @JvmStatic
        fun getActivityList(): List<Activity> = getActivities()

        @JvmStatic
        fun finishAllActivities() {
            activities.forEach { it.finish() }
        }

        @JvmStatic
        fun finishAll() = finishAllActivities()

        /** Finishes every live activity and so leaves the app. */
        @JvmStatic
        fun exitApp() = finishAllActivities()

        /** Finishes every live activity that is an instance of one of [classes]. */
        @JvmStatic
        fun finishActivitiesOf(vararg classes: Class<*>) {
            activities.filter { activity -> classes.any { it.isInstance(activity) } }
                .forEach { it.finish() }
        }

        @JvmStatic
        fun finishAllOf(vararg classes: Class<*>) = finishActivitiesOf(*classes)

        @JvmStatic
        fun finishByClass(vararg classes: Class<*>) = finishActivitiesOf(*classes)

        /** Starts [activityClass] from the top activity; false when no activity is alive to start it. */
        @JvmStatic
        fun launchActivity(activityClass: Class<out Activity>): Boolean {
            val top = getTopActivity() ?: return false
            top.startActivity(Intent(top, activityClass))
            return true
        }

        /** Makes sure an [activityClass] is alive under the current one: starts it when none is. */
        @JvmStatic
        fun ensureActivity(activityClass: Class<out Activity>): Boolean {
            if (activities.any { activityClass.isInstance(it) }) {
                return true
            }
            return launchActivity(activityClass)
        }

        /**
         * Another account logs in on the top (login) page: every page below it belongs to the
         * old account and is finished.
         */
        @JvmStatic
        fun onSwitchAccount() {
            val top = getTopActivity()
            activities.filter { it !== top }.forEach { it.finish() }
        }

        /**
         * A login succeeded on the top (login) page: when no page is left below it (e.g. after a
         * switch of account), the app's start page is opened again, so closing the login page
         * doesn't leave the app.
         */
        @JvmStatic
        fun onLoginSuccess() {
            val top = getTopActivity() ?: return
            if (activities.any { it !== top && !it.isFinishing }) {
                return
            }
            val intent = top.packageManager.getLaunchIntentForPackage(top.packageName) ?: return
            top.startActivity(intent)
        }

        @JvmStatic
        fun addAppVisibilityListener(listener: AppVisibilityListener) {
            visibilityListeners.addIfAbsent(listener)
        }

        @JvmStatic
        fun removeAppVisibilityListener(listener: AppVisibilityListener) {
            visibilityListeners.remove(listener)
        }

        @JvmStatic
        fun addVisibilityListener(listener: AppVisibilityListener) = addAppVisibilityListener(listener)

        @JvmStatic
        fun removeVisibilityListener(listener: AppVisibilityListener) = removeAppVisibilityListener(listener)

        @JvmStatic
        fun register(listener: AppVisibilityListener) = addAppVisibilityListener(listener)

        @JvmStatic
        fun unregister(listener: AppVisibilityListener) = removeAppVisibilityListener(listener)

        @JvmStatic
        fun addForegroundListener(listener: (Boolean) -> Unit) {
            foregroundListeners.add(listener)
        }

        @JvmStatic
        fun addAppForegroundListener(listener: (Boolean) -> Unit) = addForegroundListener(listener)

        @JvmStatic
        fun addTopActivityChangeListener(listener: TopActivityChangeListener) {
            topActivityListeners.addIfAbsent(listener)
        }

        @JvmStatic
        fun removeTopActivityChangeListener(listener: TopActivityChangeListener) {
            topActivityListeners.remove(listener)
        }
    }
}
