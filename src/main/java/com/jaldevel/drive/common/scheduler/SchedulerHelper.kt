package com.jaldevel.drive.common.scheduler

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs blocking work of a coroutine on the IO dispatcher and hands back its result. */
object SchedulerHelper {
    suspend fun <T> withIoContext(block: suspend CoroutineScope.() -> T): T =
        withContext(Dispatchers.IO, block)
}
