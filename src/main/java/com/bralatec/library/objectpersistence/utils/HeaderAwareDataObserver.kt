package com.bralatec.library.objectpersistence.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The executor that writes the settings entries to their files, one at a time.
 */
object HeaderAwareDataObserver {

    private val writer: Executor = Executors.newSingleThreadExecutor()

    fun executor(): Executor = writer
}
