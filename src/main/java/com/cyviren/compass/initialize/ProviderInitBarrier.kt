/*
 * Startup task that holds a background startup thread until release() is called elsewhere, so
 * tasks that depend on it wait for that signal.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.annotation.ThreadPriority
import java.util.concurrent.CountDownLatch

@ThreadPriority(priority = -2)
object ProviderInitBarrier : AndroidStartup<Boolean>() {
    /**
     * With a count of one, the first release() opens the latch for good and later calls change
     * nothing.
     */
    private val initLatch = CountDownLatch(1)

    // Blocks this startup task until release() is called.
    override fun create(context: Context): Boolean {
        initLatch.await()
        return true
    }

    /**
     * Neither creation nor waiting uses the main thread, so the blocking await never stalls it.
     */
    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    fun release() {
        initLatch.countDown()
    }
}
