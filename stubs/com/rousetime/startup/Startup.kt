// Stand-in for the android-startup library (idisfkj/android-startup, renamed com.rousetime.startup here),
// which no registry serves: only the members that this app's startups and StartupManager call.
package com.rousetime.startup

import android.content.Context

/**
 * One initialization task. [callCreateOnMainThread] tells whether [create] runs on the thread that
 * starts the manager (the main thread), [waitOnMainThread] whether that thread waits for it in [StartupManager.await].
 */
interface Startup<T> {
    fun create(context: Context): T?

    fun callCreateOnMainThread(): Boolean

    fun waitOnMainThread(): Boolean

    /** The startups that must have finished before this one is created. */
    fun dependencies(): List<Class<out Startup<*>>>?
}

/** Base class of the app's startups: no dependencies unless it names some. */
abstract class AndroidStartup<T> : Startup<T> {
    override fun dependencies(): List<Class<out Startup<*>>>? = null
}
