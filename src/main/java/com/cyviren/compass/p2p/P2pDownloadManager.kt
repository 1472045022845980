/*
 * Loads the P2P native library, then binds DownloadService through a throttled, delayed bind that
 * runs on the main thread, and reschedules that bind whenever the service disconnects. The class
 * is its own ServiceConnection, reached through a NotificationServiceConnection wrapper that also
 * carries notification messages to the service. On connect it reads two P2P parameters, submits a
 * job that clears download tasks, and replays the last stored notification. pendingNotification
 * persists across reconnects, and timestamps drives the backoff and is reset by loadP2pSo.
 */
package com.cyviren.compass.p2p

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.telravo.library.Key
import com.telravo.library.P2P
import com.jaldevel.drive.common.scheduler.TaskSchedulerImpl
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.DynamicP2pSoManager
import com.cyviren.compass.DynamicSoLoadListener
import com.cyviren.compass.service.Service
import com.cyviren.compass.statistics.StatisticsLogForMutilFields
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * P2P下载服务管理器,
 */
internal class P2pDownloadManager(private var context: Context?, private val service: Service?) : ServiceConnection {

    private var notificationConnection: NotificationServiceConnection? = null
    /**
     * Last notification request as (download id, notification), replayed on each connect so that a
     * rebind restores the foreground notification.
     */
    private var pendingNotification: Pair<Int, Notification>? = null

    private var disposable: Disposable? = null
    private var timestamps = mutableListOf<Long>()

    // 10分钟内绑定超过5次后，延迟 (超出次数*2)^2 秒
    private fun calculateBackoffDelay(): Long {
        val now = System.currentTimeMillis()
        timestamps = timestamps.filter { now - it < 600000L }.toMutableList()
        // The count is taken before scheduleBind adds the current attempt. With 7 recent attempts
        // the delay is ((7-5)*2)^2 = 16 seconds, and with 5 or fewer it is 0.
        return Math.pow((max(timestamps.size - 5, 0) * 2L).toDouble(), 2.0).toLong()
    }

    private fun scheduleBind() {
        if (context == null) return
        val delayedSeconds = calculateBackoffDelay()
        timestamps.add(System.currentTimeMillis())
        // Cancels any bind that is still waiting, so repeated calls leave only the newest one
        // pending.
        disposable?.dispose()
        // The bind itself runs on the main thread.
        disposable = Observable.just(this).delay(delayedSeconds, TimeUnit.SECONDS)
            .observeOn(Schedulers.from { Handler(Looper.getMainLooper()).post(it) })
            .subscribe { bindDownloadService(this) }
    }

    companion object {
        private fun bindDownloadService(manager: P2pDownloadManager) {
            val ctx = manager.context ?: return
            // The wrapper is created once and reused, so unbind releases the same connection
            // object that was bound.
            if (manager.notificationConnection == null) {
                manager.notificationConnection = NotificationServiceConnection(manager)
            }
            val intent = Intent(ctx, DownloadService::class.java)
            val connection = manager.notificationConnection ?: return
            // A false result means the bind did not go through, and only that case is logged.
            if (ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return
            }
            StatisticsLogForMutilFields.getInstance().logEvent("p2p_bind_download_service_fail")
        }
    }

    fun updateNotification(pending: Pair<Int, Notification>?) {
        pendingNotification = pending
        if (pending != null) {
            notificationConnection?.showNotification(pending.second, pending.first)
        }
    }

    fun getService(): Service? {
        return service
    }

    fun loadP2pSo() {
        // Resets the backoff history so that the bind after a fresh load starts with no delay.
        timestamps.clear()
        val ctx = context ?: return
        DynamicP2pSoManager.instance(ctx).load("javaClass", object :
            DynamicSoLoadListener {
            override fun onLoaded() {
                scheduleBind()
            }

            override fun onError(error: Throwable) {
                Log.e("P2pDownloadManager", "onLoadError: error：${error.message}", error)
            }
        })
    }

    fun unbind() {
        disposable?.dispose()
        disposable = null
        // context is cleared only when a connection existed, and a null context makes later
        // scheduleBind and bind calls return early.
        if (context != null) {
            val connection = notificationConnection
            if (connection != null) {
                context?.unbindService(connection)
                notificationConnection = null
                context = null
            }
        }

    }

    fun clearPendingNotification() {
        pendingNotification = null
        notificationConnection?.cancelNotification()
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        P2P.getInstance().getParameter(Key.HTTP_SERVER_PORT)
        P2P.getInstance().getParameter(Key.SDK_VERSION)
        val job: TimedJob = DownloadTaskJob()
        TaskSchedulerImpl.submitHigh(job)
        // The wrapper sets its messenger before it forwards this callback, so the replayed
        // notification is sent straight away.
        updateNotification(pendingNotification)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Rebinding goes through the backoff, so repeated disconnects within ten minutes make the
        // delay longer.
        scheduleBind()
    }

    @Tag("downloadTaskManager")
    private inner class DownloadTaskJob :
        TimedJob("downloadTaskManager_" + this@P2pDownloadManager.hashCode()) {

        override fun performExecute() {
            getService()?.downloadTaskManager?.clearTasks2()

        }
    }
}
