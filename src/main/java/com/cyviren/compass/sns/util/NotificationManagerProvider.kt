package com.cyviren.compass.sns.util

import android.app.NotificationManager
import android.content.Context
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * The app's NotificationManager, for posting notifications from anywhere once the application
 * exists.
 */
object NotificationManagerProvider {
    @JvmStatic
    fun getNotificationManager(): NotificationManager =
        BaseShellApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

/** The same provider under the name that the settings screen uses. */
typealias NotificationUtils = NotificationManagerProvider

/** The network checks of the media notifications, under their own name. */
typealias SnsNetworkChecker = NotificationHelper.SnsNetworkChecker
