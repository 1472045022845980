/*
 * Holds back startup tasks that depend on it, such as KeepAliveStartup. After ProviderInitBarrier,
 * its create blocks a worker thread until release() is called. Because the latch counts from one,
 * the first release opens it for good. A release made before create lets create return at once,
 * and with no release create never returns.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.ThreadPriority
import java.util.concurrent.CountDownLatch

/**
 * Barrier：create 阻塞，直到 release() 被调用。
 */
@ThreadPriority(priority = -2)
object NavigateResumedBarrier : AndroidStartup<Unit>() {

    /**
     * One count, so a single countDown opens the latch; later calls have no effect.
     */
    private val latch = CountDownLatch(1)

    override fun create(context: Context) {
        awaitResumed(context)
    }

    override fun dependencies(): List<Class<out Startup<*>>> =
        listOf(com.cyviren.compass.initialize.ProviderInitBarrier::class.java)

    override fun callCreateOnMainThread() = false

    override fun waitOnMainThread() = false

    fun awaitResumed(context: Context) {
        latch.await()
    }

    /**
     * This can be called from any thread, any number of times.
     */
    fun release() {
        latch.countDown()
    }
}
