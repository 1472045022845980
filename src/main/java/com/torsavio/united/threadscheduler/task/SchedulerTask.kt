package com.torsavio.united.threadscheduler.task

/**
 * A task the scheduler's consumers run: [run] moves it from waiting to running to finished (or
 * failed), unless it was cancelled first. The work is [execute], which by default calls
 * [performTask].
 */
abstract class SchedulerTask(val taskName: String) : Runnable {

    object Status {
        const val WAITING = 0
        const val RUNNING = 1
        const val FINISHED = 2
        const val FAILED = 3
        const val CANCELLED = 4
    }

    @Volatile
    private var status = Status.WAITING

    /** The last result the task reported, and its data. */
    @Volatile
    var resultCode = 0
        private set

    @Volatile
    var resultData: Any? = null
        private set

    fun getStatus(): Int = status

    /** A waiting task never runs once cancelled. */
    fun cancel() {
        if (status == Status.WAITING) status = Status.CANCELLED
    }

    final override fun run() {
        if (status != Status.WAITING) return
        status = Status.RUNNING
        status = try {
            execute()
            Status.FINISHED
        } catch (e: Exception) {
            notifyResult(-1, e)
            Status.FAILED
        }
    }

    open fun execute() {
        performTask()
    }

    @Throws(Exception::class)
    protected open fun performTask() {
    }

    fun notifyResult(resultCode: Int, data: Any?) {
        this.resultCode = resultCode
        this.resultData = data
    }
}
