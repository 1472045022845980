/*
 * Binds to the app's Service, takes its service object, then unbinds at once and builds a
 * P2pDownloadManager and a P2PNotificationCenter from it. bound records whether a binding is held,
 * so onDestroy only unbinds when one still exists. Teardown unregisters the notification receiver
 * and unbinds the manager.
 */
package com.cyviren.compass.p2p

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.cyviren.compass.crash.GaeaExceptionCatcher

class DownloadGuardService : Service(), ServiceConnection {
    private var notificationCenter: P2PNotificationCenter? = null
    private var p2pTaskManager: P2pDownloadManager? = null
    private var bound = false

    override fun onDestroy() {
        try {
            super.onDestroy()
            notificationCenter?.unregisterReceiver3()
            p2pTaskManager?.unbind()
            if (bound) {
                bound = false
                applicationContext?.unbindService(this)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        try {
            super.onCreate()
            val intent = Intent(
                applicationContext,
                com.cyviren.compass.service.Service::class.java
            )
            // bindService can return false, and bound then stays false.
            bound = applicationContext?.bindService(intent, this, Context.BIND_AUTO_CREATE) == true
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val pService = (service as? com.cyviren.compass.service.Service.ServiceBinder)?.getService<Any>("")
        // A binder of another type, or a service object that is not a Service, leaves the binding
        // in place and creates nothing.
        if (pService !is com.cyviren.compass.service.Service) {
            return
        }

        // Clearing bound before unbinding keeps onDestroy from unbinding a second time.
        bound = false
        applicationContext?.unbindService(this)

        p2pTaskManager = P2pDownloadManager(applicationContext, pService)
        // The manager is loaded before the notification center receives it; the center calls
        // loadP2pSo again on later active updates.
        p2pTaskManager?.loadP2pSo()
        notificationCenter = P2PNotificationCenter(this, p2pTaskManager)
        notificationCenter?.registerReceiver2()
    }

    override fun onServiceDisconnected(name: ComponentName?) {}

}
