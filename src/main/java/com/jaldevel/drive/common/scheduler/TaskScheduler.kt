/*
 * Owns one process-wide TaskSchedulerManager, which is built from a TaskSchedulerConfig and
 * started when the singleton is first created. Tasks enter through the submit methods, which turn
 * each BaseTask into a TypedRequest at a fixed priority and return the manager's id. That id is
 * what schedule(taskId), cancel and removeTask take. The manager's dispatchers and executor are
 * also handed out for coroutine and executor callers. setConfig must run before the first
 * getInstance, because the config is read only once, in the constructor.
 */
package com.jaldevel.drive.common.scheduler

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.debug.debugMessage
import com.torsavio.united.core.util.scheduler.BaseTask
import com.torsavio.united.core.util.scheduler.ITaskScheduler
import com.torsavio.united.core.util.scheduler.ThreadPriority
import com.torsavio.united.scheduler.monitor.scheduler.ISchedulerController
import com.torsavio.united.threadscheduler.TaskSchedulerManager
import com.torsavio.united.threadscheduler.android.AndroidConsumerFactory
import com.torsavio.united.threadscheduler.android.isMainThread
import com.torsavio.united.threadscheduler.android.dispatch.defaultDispatcher
import com.torsavio.united.threadscheduler.android.dispatch.highPriorityDispatcher
import com.torsavio.united.threadscheduler.config.SchedulerConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executor

@Tag("TaskScheduler")
class TaskScheduler private constructor(config: TaskSchedulerConfig) : ITaskScheduler,
    ISchedulerController {

    companion object {

        @Volatile
        private var instance: TaskScheduler? = null

        /**
         * Only the first getInstance reads this field, so a later setConfig changes it without
         * affecting the running scheduler.
         */
        @Volatile
        private var defaultConfig: TaskSchedulerConfig = TaskSchedulerConfig(false)

        fun getInstance(): TaskScheduler {
            // The unsynchronized read serves callers once the scheduler exists. The second check
            // inside the lock stops two threads that both saw null from building two managers.
            return instance ?: synchronized(TaskScheduler::class.java) {
                instance ?: TaskScheduler(defaultConfig).also { scheduler ->
                    if (Logger.enable) {
                        debugMessage("TaskScheduler getInstance config=$defaultConfig").d()
                    }
                    instance = scheduler
                }
            }
        }

        fun setConfig(config: TaskSchedulerConfig) {
            defaultConfig = config
        }
    }

    private val taskSchedulerManager: TaskSchedulerManager

    init {
        config.monitorLog?.run { }

        val builder = SchedulerConfig.SchedulerConfigBuilder()
        builder.setConsumerFactory(AndroidConsumerFactory(config.maxTaskRunTime))

        if (Logger.enable) {
            debugMessage("TaskScheduler isStrictMode=${config.isStrictMode}").d()
        }

        config.customLogger?.let { builder.setLogger(it) }

        // Core consumers always equal the CPU count. The config's coreConsumerCount, when
        // positive, is passed as the maximum consumer count, not the core count.
        val availableProcessors = Runtime.getRuntime().availableProcessors()
        builder.setCoreConsumerCount(availableProcessors)
        if (config.coreConsumerCount > 0) {
            builder.setMaxConsumerCount(config.coreConsumerCount)
        }
        // Zero, the default, leaves the builder's own load factor in place.
        if (config.consumerExpandFactor > 0F) {
            builder.setLoadFactor(config.consumerExpandFactor)
        }

        builder.setExecutor { onRunnable(it) }
        // Strict mode only switches the manager's time-gap setting.
        builder.setTimeGapEnabled(config.isStrictMode)

        taskSchedulerManager = TaskSchedulerManager(builder.build())
        // The manager takes no task before its consumers start.
        taskSchedulerManager.start()
    }

    /**
     * Each submit call stamps the request with the current time through createRequest's default
     * and returns whatever id enqueue gives back.
     */
    fun submitHigh(task: BaseTask): String? {
        return taskSchedulerManager.enqueue(task.createRequest(ThreadPriority.HIGH))
    }

    fun submitMiddle(task: BaseTask): String? {
        return taskSchedulerManager.enqueue(task.createRequest(ThreadPriority.MIDDLE))
    }

    fun submitLow(task: BaseTask): String? {
        return taskSchedulerManager.enqueue(task.createRequest(ThreadPriority.LOW))
    }

    /** A service's job, queued at middle priority; returns its id. */
    fun schedule(task: BaseTask): String? = submitMiddle(task)

    /** A service's job (config, feedback, backup, ...), queued at middle priority; returns its id. */
    fun addTask(task: BaseTask): String? = submitMiddle(task)

    /**
     * Queues nothing: it only returns whether the manager holds a task with this id.
     */
    override fun schedule(taskId: String): Boolean {
        return this.taskSchedulerManager.hasTask(taskId)
    }

    /**
     * Background work goes to the manager's high-priority dispatcher and foreground work to its
     * default one; runThreadSafeSuspend picks between them.
     */
    fun getBackgroundDispatcher(): CoroutineDispatcher {
        return this.taskSchedulerManager.highPriorityDispatcher
    }

    fun getExecutor(): Executor {
        return taskSchedulerManager.executor
    }

    fun getForegroundDispatcher(): CoroutineDispatcher {
        return this.taskSchedulerManager.defaultDispatcher
    }

    /** A null or blank id (a task never queued) cancels nothing. */
    fun cancel(taskId: String?): Boolean {
        if (taskId.isNullOrBlank()) {
            return false
        }
        return taskSchedulerManager.cancel(taskId)
    }

    fun removeTask(taskId: String): Boolean {
        return this.taskSchedulerManager.isSpecialTask(taskId)
    }

    /**
     * Off the main thread the block runs at once on the calling thread and runInForeground is
     * ignored. Only a main-thread caller is moved to a scheduler dispatcher, and it stays
     * suspended until the block returns.
     */
    suspend fun <T> runThreadSafeSuspend(runInForeground: Boolean, block: () -> T): T {
        if (!isMainThread()) {
            return block.invoke()
        }
        return withContext(
            context = if (runInForeground) getForegroundDispatcher() else
                getBackgroundDispatcher()
        ) {
            block.invoke()
        }
    }

    fun shutdown() {
        taskSchedulerManager.stop()
    }

    // Executor hook for every runnable; intentionally does nothing
    private fun onRunnable(runnable: Runnable) {
    }
}
