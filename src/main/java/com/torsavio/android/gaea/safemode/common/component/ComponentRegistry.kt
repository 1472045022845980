package com.torsavio.android.gaea.safemode.common.component

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

/**
 * Sends the start of a registered activity to its replacement (the safe-mode screen): the
 * replacement is started with the original intent's action, categories and extras, and the
 * original is finished before it shows.
 */
class ComponentRegistry private constructor() {
    private val replacements = ConcurrentHashMap<String, String>()
    private var installed = false

    companion object {
        private val registry by lazy { ComponentRegistry() }

        @JvmStatic
        fun getInstance(): ComponentRegistry = registry
    }

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val target = replacements[activity.javaClass.name] ?: return
            if (target == activity.javaClass.name || activity.isFinishing) return
            runCatching {
                val original = activity.intent
                val intent = Intent(activity, Class.forName(target))
                original?.action?.let { intent.action = it }
                original?.categories?.forEach { intent.addCategory(it) }
                original?.extras?.let { intent.putExtras(it) }
                activity.startActivity(intent)
            }
            activity.finish()
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Installs the redirection on [application]; true once it is in place. */
    @Synchronized
    fun checkPackage(application: Application): Boolean {
        if (!installed) {
            application.registerActivityLifecycleCallbacks(callbacks)
            installed = true
        }
        return installed
    }

    fun register(activityName: String, replacementName: String?) {
        if (replacementName != null) {
            replacements[activityName] = replacementName
        }
    }

    fun reset() {
        replacements.clear()
    }
}
