package com.torsavio.united.jkeng.daemon

import android.app.Application
import android.app.Notification
import android.content.Intent

/**
 * Entry of the keep-alive daemon, run by the app in its main process and in each daemon process.
 */
object KeepAliveDaemon {

    /**
     * Hands the notification and the callback to this process; in the main process it then starts
     * the daemon service, which starts the assist and resident services in their processes.
     */
    @JvmStatic
    fun start(context: Application, notification: Notification?, notificationId: Int, callback: IKeepAliveCallback) {
        DaemonHelper.init(context, notification, notificationId, callback)
        if (!DaemonManager.isMainProcess(context) || !DaemonHelper.isDaemonEnabled()) {
            return
        }
        try {
            context.startService(Intent().setClassName(context.packageName, DaemonConstants.DAEMON_SERVICE))
        } catch (e: RuntimeException) {
            // Starting a service from the background can be refused (IllegalStateException); the
            // daemon then starts on a later call.
            e.printStackTrace()
        }
    }
}
