package com.torsavio.united.threadscheduler.android.dispatch

import com.torsavio.united.threadscheduler.task.SchedulerTask

/**
 * Lets a plain Runnable run as a SchedulerTask under the given name.
 */
internal class RunnableTask(name: String, private val runnable: java.lang.Runnable) :
    SchedulerTask(name) {
    override fun execute() {
        runnable.run()
    }
}
