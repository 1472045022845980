/*
 * Lazily builds and caches two coroutine dispatchers, a default one and a high-priority one, that
 * hand coroutine blocks to a scheduler as requests. Each getter uses double-checked locking on its
 * volatile file-level field. The cached dispatcher is shared by every ITaskScheduler receiver, so
 * the first scheduler to call a getter is the one used from then on.
 */
package com.torsavio.united.threadscheduler.android.dispatch

import com.torsavio.united.threadscheduler.ITaskScheduler
import kotlinx.coroutines.CoroutineDispatcher

@Volatile
private var highPriorityDispatcherInstance: CoroutineDispatcher? = null

@Volatile
private var defaultDispatcherInstance: CoroutineDispatcher? = null

/**
 * Default dispatcher backed by this scheduler:
 * ```
 * launch(getDefaultDispatcher()) {
 *     // coroutine body
 * }
 * ```
 */
val ITaskScheduler.defaultDispatcher: CoroutineDispatcher
    get() {
        // The volatile field is read once into a local, so the fast path takes no lock when a
        // dispatcher already exists.
        var instance = defaultDispatcherInstance
        if (instance == null) {
            synchronized(this) {
                // The field is read again under the lock, so two threads that both saw null create
                // only one dispatcher.
                instance = defaultDispatcherInstance
                if (instance == null) {
                    instance = SchedulerDispatcher(this, false)
                    defaultDispatcherInstance = instance
                }
            }
        }
        // The value is non-null here, set either by the first read or by the locked block.
        return instance!!
    }

/**
 * High priority dispatcher backed by this scheduler:
 * ```
 * launch(getHighPriorityDispatcher()) {
 *     // coroutine body
 * }
 * ```
 */
val ITaskScheduler.highPriorityDispatcher: CoroutineDispatcher
    get() {
        var instance = highPriorityDispatcherInstance
        if (instance == null) {
            synchronized(this) {
                instance = highPriorityDispatcherInstance
                if (instance == null) {
                    instance = SchedulerDispatcher(this, true)
                    highPriorityDispatcherInstance = instance
                }
            }
        }
        return instance!!
    }
