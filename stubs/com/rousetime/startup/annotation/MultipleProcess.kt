// Stand-in for the android-startup library's annotations (no registry serves the library).
package com.rousetime.startup.annotation

/**
 * The processes a startup runs in: "" is the main process, ":name" a process of the package,
 * anything else a full process name. A startup without it runs in the main process only.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class MultipleProcess(vararg val process: String)

/** android.os.Process thread priority for a startup that runs off the main thread. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ThreadPriority(val priority: Int = 0)
