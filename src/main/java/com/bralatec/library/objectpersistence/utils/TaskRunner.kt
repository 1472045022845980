package com.bralatec.library.objectpersistence.utils

import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the store's housekeeping one task at a time on a background thread named after the task.
 */
object TaskRunner {

    private val executor = Executors.newSingleThreadExecutor()

    fun run(name: String, block: () -> Unit) {
        executor.execute {
            val thread = Thread.currentThread()
            val oldName = thread.name
            thread.name = name
            try {
                block()
            } finally {
                thread.name = oldName
            }
        }
    }
}

/** Runs the store call on the IO dispatcher and gives its result to the suspended caller. */
suspend fun <T> runInDispatcher(block: () -> T): T = withContext(Dispatchers.IO) { block() }
