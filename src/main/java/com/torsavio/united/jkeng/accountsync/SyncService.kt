/*
 * Bound service that gives the sync framework the binder of one shared JKengSyncAdapter, created
 * once under a lock in onCreate.
 */
package com.torsavio.united.jkeng.accountsync

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.cyviren.compass.crash.GaeaExceptionCatcher

class SyncService : Service() {
    companion object {
        /**
         * Lives in the companion object, so every instance of this service reuses the same
         * adapter.
         */
        private var syncAdapter: JKengSyncAdapter? = null
        private val syncAdapterLock = Any()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return try {
            // Returns null if onCreate failed to build the adapter. Any throwable goes to
            // GaeaExceptionCatcher, and null is returned.
            syncAdapter?.syncAdapterBinder
        } catch (tr: Throwable) {
            GaeaExceptionCatcher.handler(tr)
            return null
        }
    }

    override fun onCreate() {
        try {
            synchronized(syncAdapterLock) {
                if (syncAdapter == null) {
                    syncAdapter = JKengSyncAdapter(applicationContext, true)
                }
            }
        } catch (tr: Throwable) {
            GaeaExceptionCatcher.handler(tr)
        }
    }
}
