/*
 * Connects a caller to PlayerService and wires callbacks onto its play core. bind binds the
 * service and returns a PlayerConnection that holds the callbacks. Once connected, the connection
 * registers the state, list and video-info observers and the stats recorder on the core, then
 * hands the core to the core callback. unbind detaches those observers from the core the caller
 * received and releases the binding, so callers should keep the returned connection and the same
 * lambda instances.
 */
package com.jaldevel.drive.embedded.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.jaldevel.drive.embedded.player.core.ListStateInfo
import com.jaldevel.drive.embedded.player.core.PlayCore
import com.jaldevel.drive.embedded.player.core.PlayStateInfo
import com.jaldevel.drive.embedded.player.core.VideoInfo
import com.jaldevel.drive.embedded.player.service.PlayerService
import com.jaldevel.drive.preview.video.stats.VideoStatsRecorder
import com.torsavio.kotlin.extension.e

class Player {

    class PlayerConnection(
        private var statsRecorder: VideoStatsRecorder?,
        private var observer: ((PlayStateInfo) -> Unit)?,
        private var listObserver: ((ListStateInfo) -> Unit)?,
        private var videoInfoObserver: ((VideoInfo) -> Unit)?,
        private var coreObserver: ((PlayCore) -> Unit)?
    ) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A null binder, or one of another type, returns early, so no observer is registered
            // and the core callback never runs.
            val binder = service as? PlayerService.PlayerBinder ?: return
            binder.playCore?.let { core ->
                observer?.let { core.observePlayState(it) }
                listObserver?.let { core.observeListState(it) }
                videoInfoObserver?.let { core.observeVideoInfo(it) }
                statsRecorder?.let { core.setStatsRecorder(it) }
                // The core callback runs last, after every observer is attached.
                coreObserver?.invoke(core)
            }
        }

        /**
         * Because these fields are cleared, a later reconnect on this same connection registers
         * nothing and skips the core callback.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            observer = null
            listObserver = null
            statsRecorder = null
            coreObserver = null
            videoInfoObserver = null
        }
    }

    fun bind(
        context: Context,
        playType: PlayerType,
        statsRecorder: VideoStatsRecorder,
        observer: (PlayStateInfo) -> Unit,
        videoInfoObserver: (VideoInfo) -> Unit,
        listObserver: (ListStateInfo) -> Unit,
        core: (PlayCore) -> Unit
    ): ServiceConnection {

        val serviceIntent = Intent(context, PlayerService::class.java)//服务

        val systemControllerConnection = PlayerConnection(
            statsRecorder,
            observer,
            listObserver,
            videoInfoObserver,
            core
        )
        // BIND_AUTO_CREATE creates the service if it isn't running, and onServiceConnected is
        // called later, asynchronously.
        context.bindService(serviceIntent, systemControllerConnection, Context.BIND_AUTO_CREATE)

        return systemControllerConnection
    }

    fun unbind(
        context: Context,
        serviceConnection: ServiceConnection,
        core: PlayCore?,
        observer: (PlayStateInfo) -> Unit,
        listObserver: (ListStateInfo) -> Unit,
        videoInfoObserver: (VideoInfo) -> Unit
    ) {
        core?.unobservePlayState(observer)
        core?.unobserveListState(listObserver)
        core?.unobserveVideoInfo(videoInfoObserver)
        try {
            // Unbinding a connection that isn't bound throws IllegalArgumentException; the
            // exception is logged so a second unbind doesn't crash.
            context.unbindService(serviceConnection)
        } catch (exception: IllegalArgumentException) {
            e(" already unbind ")
        }
    }

    enum class PlayerType {
        AUDIO, VIDEO
    }
}
