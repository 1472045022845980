package support.common.init.task

/**
 * The start work that waits until the first screen has resumed (AsyncDelayedStartup). Started
 * once per process; later calls do nothing.
 */
object DelayedInitializer {
    @Volatile
    var isStarted = false
        private set

    @JvmStatic
    @Synchronized
    fun start() {
        if (isStarted) return
        isStarted = true
    }
}
