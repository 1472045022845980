package com.torsavio.united.threadscheduler.android.dispatch

import com.torsavio.united.threadscheduler.ITaskScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * ThreadScheduler adaptation for Coroutine Dispatchers
 * @param [taskScheduler] Instance of ThreadScheduler
 * @param[highPriority] getDefaultDispatcher -> false
 * getHighPriorityDispatcher -> true
 */
internal class SchedulerDispatcher(
    private val taskScheduler: ITaskScheduler,
    private val highPriority: Boolean
) : CoroutineDispatcher() {
    /**
     * Every dispatched block becomes its own scheduler request. highPriority maps to priority 1,
     * otherwise 2.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        taskScheduler.enqueue(block.buildRequest("Dispatcher-Android", highPriority))
    }
}
