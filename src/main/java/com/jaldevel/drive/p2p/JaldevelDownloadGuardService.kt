/*
 * Binds to JaldevelService only long enough to obtain its instance, then builds a
 * DownloadTaskManager on it and wraps that manager in a DownloadGuard. The bound flag records
 * whether the binding is still held. onDestroy tears down in reverse order: the guard first, then
 * the manager, then any binding still open.
 */
package com.jaldevel.drive.p2p

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.synetor.drive.service.JaldevelService

/**
 * 绑定 JaldevelService，拿到服务后启动下载任务管理和下载守护
 */
class JaldevelDownloadGuardService : Service(), ServiceConnection {

    private var downloadManager: DownloadTaskManager? = null
    private var downloadGuard: DownloadGuard? = null
    /**
     * True only between a successful bindService call and the first unbind, so unbindService never
     * runs twice.
     */
    private var bound = false

    override fun onCreate() {
        try {
            super.onCreate()

            val intent = Intent(applicationContext, JaldevelService::class.java)
            // The binding serves only to obtain the JaldevelService instance, and it is released in
            // onServiceConnected, or in onDestroy if that comes first.
            bound = applicationContext?.bindService(intent, this, Context.BIND_AUTO_CREATE) == true
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Binders of any other type are ignored and the binding is kept, leaving onDestroy to
        // release it.
        if (service !is JaldevelService.LocalBinder) {
            return
        }

        val nasService = service.getService<Any>("") as? JaldevelService ?: return
        // After this unbind, the connection no longer keeps JaldevelService alive, though its
        // instance is still used below.
        bound = false
        applicationContext?.unbindService(this)

        // The manager must exist before the guard, because the guard takes it as a constructor
        // argument.
        downloadManager = DownloadTaskManager(applicationContext, nasService)
        downloadManager?.start()

        downloadGuard = DownloadGuard(this, downloadManager)
        downloadGuard?.onCreate()
    }

    /**
     * Nothing is torn down here; the manager and guard keep running until onDestroy.
     */
    override fun onServiceDisconnected(name: ComponentName) {}

    /**
     * Returns null, so this service can be started but yields no binder to clients.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        try {
            super.onDestroy()

            downloadGuard?.onDestroy()
            downloadManager?.stop()
            // Skipped when onServiceConnected has already unbound.
            if (bound) {
                bound = false
                applicationContext?.unbindService(this)
            }
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
