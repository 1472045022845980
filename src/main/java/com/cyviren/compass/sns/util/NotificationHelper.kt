package com.cyviren.compass.sns.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import com.jaldevel.drive.kernel.BaseShellApplication

/**
 * Notification and network helpers for the media notifications: the app's NotificationManager,
 * collapsing the notification shade after a notification click, and connectivity checks.
 */
class NotificationHelper private constructor() {

    /** Handles a click on a media notification: the shade closes so the player shows. */
    fun handle(context: Context?) {
        context?.let { collapseStatusBar(it) }
    }

    object SnsNetworkChecker {
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun isNetworkAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return manager?.activeNetworkInfo?.isConnected == true
        }

        @JvmStatic
        fun isConnected(context: Context): Boolean = isNetworkAvailable(context)

        @JvmStatic
        @SuppressLint("MissingPermission")
        fun isWifiConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo ?: return false
            return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
        }
    }

    companion object {
        @JvmStatic
        val instance: NotificationHelper by lazy { NotificationHelper() }

        @JvmField
        val snsNetworkChecker = SnsNetworkChecker

        /** Null before the application has attached its context. */
        @JvmStatic
        fun getNotificationManager(): NotificationManager? =
            BaseShellApplication.context?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        /** [getNotificationManager] under the name the keep-active service calls. */
        @JvmStatic
        fun getManager(): NotificationManager? = getNotificationManager()

        @SuppressLint("WrongConstant")
        fun collapseStatusBar(context: Context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                return
            }
            runCatching {
                val service = context.getSystemService("statusbar") ?: return
                service.javaClass.getMethod("collapsePanels").invoke(service)
            }
        }
    }
}
