package com.torsavio.united.core.util.scheduler

/**
 * A unit of background work with a name. The scheduler that runs it tells it how to learn of its
 * cancellation ([setCancelCallback]) and where its result goes ([setObserverTaskResult]); the task
 * does its work in [performStart] and reports through [notifyTaskResult].
 *
 * @param type the kind of queue the task goes to (see the scheduler's request types)
 */
abstract class BaseTask @JvmOverloads constructor(val name: String, var type: Int = 0) {

    enum class TaskResult {
        RESULT_OK,
        RESULT_FAILED,
        RESULT_ERROR
    }

    private var cancelCallback: (() -> Boolean)? = null
    private var resultObserver: ((TaskResult, Any?) -> Unit)? = null

    abstract fun performStart()

    fun setCancelCallback(callback: () -> Boolean) {
        cancelCallback = callback
    }

    fun setObserverTaskResult(observer: (TaskResult, Any?) -> Unit) {
        resultObserver = observer
    }

    /** Whether the scheduler has cancelled this task; false before it is scheduled. */
    open fun isCancelled(): Boolean = cancelCallback?.invoke() == true

    @JvmOverloads
    protected fun notifyTaskResult(result: TaskResult, data: Any? = null) {
        resultObserver?.invoke(result, data)
    }
}
