/*
 * Binds to PlayerService and wires a caller's observers and stats recorder into the service's
 * PlayCore once the binding arrives. connect returns the ServiceConnection that the caller keeps.
 * The caller later hands it to detach, along with the PlayCore received through the core callback
 * and the same observer functions, so they can be removed before unbinding.
 */
package com.cyviren.compass.embedded.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.torsavio.kotlin.extension.e
import com.cyviren.compass.embedded.player.core.ListStateInfo
import com.cyviren.compass.embedded.player.core.PlayCore
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.VideoInfo
import com.cyviren.compass.embedded.player.service.PlayerService
import com.cyviren.compass.preview.video.stats.VideoStatsCollector

class Player {
    enum class PlayerType {
        AUDIO, VIDEO
    }

    fun connect(
        context: Context,
        playType: PlayerType,
        statsRecorder: VideoStatsCollector,
        observer: (playState: PlayStateInfo) -> Unit,
        videoInfoObserver: (info: VideoInfo) -> Unit,
        listObserver: (listInfo: ListStateInfo) -> Unit,
        core: (core: PlayCore) -> Unit
    ): ServiceConnection {
        val intent = Intent(context, PlayerService::class.java)
        val connection = PlayerConnection(statsRecorder, observer, listObserver, videoInfoObserver, core)
        // Binding is asynchronous, so observers are attached only later in onServiceConnected, not
        // before connect returns.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        return connection
    }

    /**
     * Each of these helpers removes one observer from core. A null core, as when the service never
     * connected, makes the call do nothing.
     */
    private fun bindPlayStateObserver(core: PlayCore?, observer: (playState: PlayStateInfo) -> Unit) {
        core?.removeStateObserver(observer)
    }

    private fun bindListObserver(core: PlayCore?, observer: (listInfo: ListStateInfo) -> Unit) {
        core?.removeListObserver(observer)
    }

    private fun bindVideoInfoObserver(core: PlayCore?, observer: (info: VideoInfo) -> Unit) {
        core?.removeVideoObserver(observer)
    }

    fun detach(
        context: Context,
        connection: ServiceConnection,
        core: PlayCore?,
        observer: (playState: PlayStateInfo) -> Unit,
        listObserver: (listInfo: ListStateInfo) -> Unit,
        videoInfoObserver: (info: VideoInfo) -> Unit
    ) {
        bindPlayStateObserver(core, observer)
        bindListObserver(core, listObserver)
        bindVideoInfoObserver(core, videoInfoObserver)
        // Unbinding a connection that is no longer bound throws IllegalArgumentException. It is
        // caught and only logged, so detach can run twice.
        try {
            context.unbindService(connection)
        } catch (ex: IllegalArgumentException) {
            e(" already unbind ")
        }
    }

    class PlayerConnection constructor(
        private var recorder: VideoStatsCollector?,
        private var playStateObserver: ((playState: PlayStateInfo) -> Unit)?,
        private var listObserver: ((listInfo: ListStateInfo) -> Unit)?,
        private var videoInfoObserver: ((info: VideoInfo) -> Unit)?,
        private var core: ((core: PlayCore) -> Unit)?
    ) : ServiceConnection {
        /**
         * Drops every callback reference on disconnection, so this connection no longer holds the
         * caller's observers or recorder. A later onServiceConnected would then register nothing.
         */
        override fun onServiceDisconnected(name: ComponentName?) {
            playStateObserver = null
            listObserver = null
            recorder = null
            core = null
            videoInfoObserver = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Only a PlayerBinder exposes a PlayCore. Any other binder, or a null core, leaves the
            // observers unregistered.
            if (service !is PlayerService.PlayerBinder) {
                return
            }
            val playCore = service.getPlayCore() ?: return
            playStateObserver?.let { playCore.addStateObserver(it) }
            listObserver?.let { playCore.addListObserver(it) }
            videoInfoObserver?.let { playCore.addVideoObserver(it) }
            recorder?.let { playCore.setRecorder(it) }
            // The core callback runs last, so the caller receives a PlayCore whose observers and
            // recorder are already set.
            core?.invoke(playCore)
        }
    }
}
