/*
 * Low-priority background task that neither runs on nor blocks the main thread, and waits for
 * NavigateResumedBarrier. It starts delayed initializers, requests remote configuration for the
 * activity keys using the current account's common parameters, and then brings up SnifferManager
 * on the background dispatcher.
 */
package com.cyviren.compass.initialize

import android.app.Application
import android.content.Context
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.jaldevel.drive.sniffer.SnifferManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.account.Account
import com.cyviren.compass.base.utils.AppActivityKeys
import com.cyviren.compass.business.core.domain.ConfigManager
import com.cyviren.compass.login.buildCommonParameters
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.annotation.ThreadPriority
import support.common.init.task.DelayedInitializer

@MultipleProcess("")
@ThreadPriority(priority = 10)
object AsyncDelayedStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    override fun waitOnMainThread() = false

    override fun create(context: Context) = setup(context)

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(NavigateResumedBarrier::class.java)

    fun setup(context: Context) {
        val application: Application = BaseApplication.getInstance()
        DelayedInitializer.start()
        // The parameters are built from the Account state at this moment, so the request reflects
        // whoever is logged in when the task runs.
        ConfigManager(application).fetchConfig(
            AppActivityKeys.getKeys(),
            Account.instance.buildCommonParameters(application)
        )
        // The scheduler is assigned before initialize is called.
        SnifferManager.instance.setScheduler(TaskSchedulerImpl.backgroundDispatcher)
        SnifferManager.instance.initialize(application.applicationContext)
    }
}
