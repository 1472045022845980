/*
 * PlayerService is an Android service that builds one PlayerCore in onCreate, configures it from
 * PlayerConfigAdapter and destroys it in onDestroy. Between those two calls, onBind gives clients
 * a binder that holds only a weak reference to the core. Each lifecycle callback passes any
 * Throwable to GaeaExceptionCatcher.handler instead of letting it escape.
 */
package com.jaldevel.drive.embedded.player.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.embedded.player.core.PlayerCore
import com.jaldevel.drive.embedded.player.core.adapter.PlayerConfigAdapter
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import java.lang.ref.WeakReference

@Tag("PlayerService")
class PlayerService : Service() {

    /**
     * This is assigned only in init. If init throws, a later read in onDestroy or onBind throws
     * UninitializedPropertyAccessException; that goes to the handler, and in onBind the result is
     * null.
     */
    internal lateinit var videoPlayCore: PlayerCore

    private fun init() {
        videoPlayCore = PlayerCore(application)
        videoPlayCore.setConfig(PlayerConfigAdapter.getInstance())
    }

    override fun onCreate() {
        try {
            super.onCreate()
            init()
            " PS AP DBG onCreate ".d()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            videoPlayCore.destroy()
            " PS AP DBG onDestroy ".d()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return try {
            " PS AP DBG onBind ".d()
            PlayerBinder(WeakReference(videoPlayCore))
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            null
        }
    }

    class PlayerBinder(private val weakVideoPlayCore: WeakReference<PlayerCore>) : Binder() {
        /**
         * The binder does not keep the core alive; only the service's field does, so this can
         * return null once the core has been collected.
         */
        fun getPlayCore(): PlayerCore? {
            return weakVideoPlayCore.get()
        }
    }
}
