/*
 * Base startup task that AccountStartup, AppsFlyerStartup and AsyncStartup list as their
 * dependency, so it finishes before they run. The main thread waits for it. It initializes the
 * tutorial icons, passes the application, a no-op update log, the APK install helper, a backup
 * adapter and the channel parameter to ComponentInitializer, and then installs the Retrofit API
 * factory into ResponseParser.
 */
package com.cyviren.compass.initialize

import android.content.Context
import com.jaldevel.drive.network.base.ResponseParser
import com.jaldevel.drive.kernel.config.AppConstants
import com.cyviren.compass.BackupTaskAdapter
import com.cyviren.compass.ComponentInitializer
import com.cyviren.compass.JaldevelApplication
import com.cyviren.compass.ViewTutorialIcons
import com.cyviren.compass.base.ChannelParam
import com.cyviren.compass.base.utils.ApkInstallUtils
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.statistics.NoOpUpdateLog
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.annotation.ThreadPriority

@ThreadPriority(priority = -2)
object CommonBaseStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    override fun waitOnMainThread() = true

    override fun create(context: Context) = setup(context)

    fun setup(context: Context) {
        val application = JaldevelApplication.getJaldevelInstance()
        ViewTutorialIcons.initialize(application)
        // Pairs the "channel" key with the channel value from AppConstants.
        val channelParam = ChannelParam("channel", AppConstants.getChannel())
        ComponentInitializer.init(
            application,
            NoOpUpdateLog(),
            ApkInstallUtils.getInstance(),
            BackupTaskAdapter(),
            channelParam
        )
        ResponseParser.setFactory(RetrofitApiFactory.instance)
    }
}
