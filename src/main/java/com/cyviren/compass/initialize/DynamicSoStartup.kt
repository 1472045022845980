/*
 * Loads the P2P and player native libraries through their dynamic managers, P2P first, in a task
 * that does not block the main thread and waits for NavigateResumedBarrier.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.cyviren.compass.DynamicP2pSoManager
import com.cyviren.compass.DynamicPlayerSoManager
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup

object DynamicSoStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    override fun waitOnMainThread() = false

    override fun create(context: Context) = setup(context)

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(NavigateResumedBarrier::class.java)

    fun setup(context: Context) {
        DynamicP2pSoManager.getInstance(context).loadP2pSo()
        DynamicPlayerSoManager.getInstance(context).loadPlayerSo()
    }
}
