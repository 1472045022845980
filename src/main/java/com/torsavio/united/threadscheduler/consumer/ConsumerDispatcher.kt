package com.torsavio.united.threadscheduler.consumer

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Wakes or creates consumers for the manager's pending tasks. It tries at once (on the calling
 * thread, which may hold the manager's lock) and once more shortly after, in case another thread
 * held the lock at the first try.
 */
internal class ConsumerDispatcher(private val manager: ConsumerManager) {
    fun dispatch() {
        manager.tryWakeOrCreateConsumer()
        retry.schedule({ manager.tryWakeOrCreateConsumer() }, RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    private companion object {
        const val RETRY_DELAY_MS = 20L
        val retry = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "ConsumerDispatcher").apply { isDaemon = true }
        }
    }
}
