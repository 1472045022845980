/*
 * Background startup work that does not block the main thread and runs after CommonBaseStartup. In
 * order, it initializes the float view manager, creates the notification channel, initializes the
 * image loader, reports an application-start event with the OS release and device model, uploads
 * stored statistics files, reports the supported ABIs and clears expired video preload cache. A
 * SecurityException while creating the channel is logged and the remaining steps still run.
 */
package com.cyviren.compass.initialize

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.jaldevel.drive.kernel.architecture.config.ServerConfig
import com.torsavio.kotlin.extension.e
import com.torsavio.united.video.preload.PreloadManager
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.abi.AbiSupport
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.base.settings.PreloadConfig
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.cyviren.compass.statistics.reporting.StatisticsFileUpload
import com.cyviren.compass.ui.floatview.FloatViewManager
import com.rousetime.startup.AndroidStartup
import com.rousetime.startup.Startup
import com.rousetime.startup.annotation.MultipleProcess
import com.rousetime.startup.annotation.ThreadPriority

@MultipleProcess("")
@ThreadPriority(priority = 10)
object AsyncStartup : AndroidStartup<Unit>() {
    override fun callCreateOnMainThread() = false
    override fun waitOnMainThread() = false

    override fun create(context: Context) = setup(context)

    override fun dependencies(): List<Class<out Startup<*>>> = listOf(CommonBaseStartup::class.java)

    fun setup(context: Context) {
        val application = BaseApplication.getInstance()
        // 启动悬浮窗管理器
        FloatViewManager.initialize()
        // 初始化通知渠道
        try {
            // Notification channels exist from API 26; older devices skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val id = application.getString(R.string.notification_channel_id)
                val name = application.getString(R.string.notification_channel_name)
                val notificationManager = NotificationManagerCompat.from(application)
                val importance = NotificationManager.IMPORTANCE_HIGH
                // Creating a channel whose id already exists does not add a second one, so this is
                // harmless on every launch.
                notificationManager.createNotificationChannel(
                    NotificationChannel(id, name, importance)
                )
            }
        } catch (e: SecurityException) {
            e.e()
        }
        ImageLoader.getInstance().initialize()
        StatisticsLogForMutilFields.getInstance().reportEventWithFlag(
            "jaldevel_application_start",
            true,
            Build.VERSION.RELEASE,
            Build.MODEL
        )
        StatisticsFileUpload.upload()
        StatisticsLogForMutilFields.getInstance().reportValues(
            "abi_support_list",
            *AbiSupport.getSupportedAbis()
        )
        val preloadConfig = PreloadConfig(
            ServerConfig.instance.getString("preload_video_config")
        )
        // The expiry comes from the server's preload_video_config string, parsed by PreloadConfig.
        PreloadManager.getInstance(application).clearExpiredCache(preloadConfig.cacheExpireTime)
    }
}
