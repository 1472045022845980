/*
 * A bound Android service that owns one PlayCore. onCreate builds the core with the configured
 * core type, onBind hands clients a binder that wraps it, and onDestroy releases it. Throwables in
 * each lifecycle callback go to GaeaExceptionCatcher instead of propagating.
 */
package com.cyviren.compass.embedded.player.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.embedded.player.core.PlayCore
import com.cyviren.compass.embedded.player.core.adapter.PlaySdkConfig
import java.lang.ref.WeakReference

@Tag("PlayerService")
class PlayerService: Service() {

    /**
     * If initPlayCore fails in onCreate, this stays unset. Later access in onBind or onDestroy
     * then throws, and that error is caught there.
     */
    lateinit var videoPlayCore: PlayCore

    private fun initPlayCore() {
        videoPlayCore = PlayCore(application)
        videoPlayCore.init(PlaySdkConfig.INSTANCE.coreType)
    }


    /**
     * The weak reference means holding the binder does not keep the core reachable. getPlayCore
     * returns null once the core has been collected.
     */
    class PlayerBinder(private val weakVideoPlayCore: WeakReference<PlayCore>) : Binder() {
        fun getPlayCore(): PlayCore? {
            return weakVideoPlayCore.get()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        try {
            d(" PS AP DBG onBind ")
            // Each bind creates a fresh binder, but every binder points to the same core.
            return PlayerBinder(WeakReference(videoPlayCore))
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
            return null
        }
    }


    override fun onCreate() {
        try {
            super.onCreate()
            initPlayCore()
            d(" PS AP DBG onCreate ")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            videoPlayCore.release()
            d(" PS AP DBG onDestroy ")
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

}
