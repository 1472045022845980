package com.jaldevel.drive.kernel.architecture.job

/**
 * Where the sampled jobs report how long they waited before running and how long they ran
 * (job name, milliseconds). The app's performance monitor sets the listeners.
 */
object JobDurationMonitor {

    @Volatile
    private var waitDurationListener: ((String, Long) -> Unit)? = null

    @Volatile
    private var runDurationListener: ((String, Long) -> Unit)? = null

    fun setWaitDurationListener(listener: ((String, Long) -> Unit)?) {
        waitDurationListener = listener
    }

    fun getWaitDurationListener(): ((String, Long) -> Unit)? = waitDurationListener

    fun setRunDurationListener(listener: ((String, Long) -> Unit)?) {
        runDurationListener = listener
    }

    fun getRunDurationListener(): ((String, Long) -> Unit)? = runDurationListener
}
