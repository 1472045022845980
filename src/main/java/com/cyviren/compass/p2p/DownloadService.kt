/*
 * Bound service that exposes a Messenger endpoint and creates the P2P core shortly after it
 * starts. onCreate schedules a task that runs one second later off the main thread, hands the
 * application context to the P2P library and builds a P2PInitializer. onDestroy cancels that task
 * and drops any foreground notification. startForegroundNotification lets callers promote the
 * service.
 */
package com.cyviren.compass.p2p

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.telravo.library.P2P
import com.cyviren.compass.crash.GaeaExceptionCatcher
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class DownloadService : Service() {
    private var timerDisposable: Disposable? = null
    private var p2pCore: P2PInitializer? = null

    override fun onBind(intent: Intent?): IBinder? {
        return try {
            // The handler holds the service only through a WeakReference; if building it throws,
            // the error is reported and binding returns null.
            Messenger(
                DownloadServiceHandler(
                    WeakReference(
                        this
                    )
                )
            ).binder
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            null
        }
    }

    override fun onCreate() {
        try {
            super.onCreate()
            scheduleInit()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            cancelInitTask()
            stopForegroundNotification()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    private fun scheduleInit() {
        // Disposing any earlier timer first leaves at most one pending task when this runs again.
        timerDisposable?.dispose()
        timerDisposable = Observable
            .just(0)
            .delay(1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .filter { p2pCore == null }
            .subscribe {
                // A SecurityException from setAndroidContext is swallowed, so the initializer is
                // still created.
                try {
                    P2P.getInstance().setAndroidContext(applicationContext)
                } catch (e: java.lang.SecurityException) {
                }
                p2pCore = P2PInitializer()
            }
    }

    private fun cancelInitTask() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    fun startForegroundNotification(notification: Notification, id: Int) {
        startForeground(id, notification)
    }

    fun stopForegroundNotification() {
        runCatching {
            // Passing true also removes the notification; any failure is ignored by runCatching.
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

}
