/*
 * Starts the P2P library one second after the service is created, off the main thread, and creates
 * a single P2pClient. Clients bind to it through a Messenger. onDestroy disposes the pending start
 * so that no initialization runs after teardown, and it removes any foreground notification.
 */
package com.jaldevel.drive.p2p

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.architecture.debug.DebugLog
import com.synetor.library.P2P
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * 延迟初始化 P2P 库，并通过 Messenger 控制前台通知的开启与关闭
 */
class JaldevelDownloadService : Service() {

    private var p2pClient: P2pClient? = null
    /**
     * Holds the pending delayed start so that it can be replaced or cancelled.
     */
    private var scheduleDisposable: Disposable? = null

    override fun onCreate() {
        try {
            super.onCreate()

            scheduleP2pInit()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return try {
            // Each bind wraps a new ServiceHandler. The handler holds this service only through a
            // WeakReference, so it does not keep the destroyed service reachable.
            Messenger(ServiceHandler(WeakReference(this))).binder
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            // On failure the bind gets no binder.
            null
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()

            cancelScheduledInit()
            stopForegroundNotification()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun scheduleP2pInit() {
        // Drops any earlier pending start before scheduling another.
        scheduleDisposable?.dispose()
        scheduleDisposable = Observable.just(0)
            .delay(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .filter {
                // Skips the work when a client already exists, so repeated scheduling creates at
                // most one P2pClient.
                p2pClient == null
            }.subscribe {
                // 等Service起来以后再去做P2P的初始化工作
                try {
                    P2P.getInstance().setAndroidContext(applicationContext)
                } catch (e: SecurityException) {
                    DebugLog.d("JaldevelDownloadService", "P2P setAndroidContext crash")
                }
                p2pClient = P2pClient()
            }
    }

    private fun cancelScheduledInit() {
        scheduleDisposable?.dispose()
        scheduleDisposable = null
    }

    fun startForegroundNotification(notification: Notification, notificationId: Int) {
        startForeground(notificationId, notification)
    }

    fun stopForegroundNotification() {
        // stopForeground(true) also removes the notification; runCatching swallows any failure, so
        // onDestroy continues.
        runCatching { stopForeground(true) }
    }

    companion object
}
