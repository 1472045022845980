package com.torsavio.united.threadscheduler.android.dispatch

import com.torsavio.united.threadscheduler.task.BaseTask2

/**
 * Lets a plain Runnable run as a BaseTask2 under the given name.
 */
internal class RunnableTask(name: String, private val runnable: java.lang.Runnable) :
    BaseTask2(name) {
    override fun execute() {
        runnable.run()
    }
}
