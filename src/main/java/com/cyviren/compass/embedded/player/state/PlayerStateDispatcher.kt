/*
 * Forwards each player state that has media to a play-time tracker. When listeners are registered,
 * it turns states whose media has a title into a coarse PLAYING, PAUSED or STOPPED string for
 * them. As a singleton, it shares the resume position, tracker and listener set with every caller.
 */
package com.cyviren.compass.embedded.player.state

import com.cyviren.compass.embedded.player.PlayTimeTracker
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.PlayStateTitle
import com.cyviren.compass.embedded.player.core.State
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 统一播放状态处理
 * 封装播放器不同状态的分发及回调
 */
object PlayerStateDispatcher {

    private var resumePosition: Long = -1L
    private val recorder: PlayTimeTracker = PlayTimeTracker()
    private val listeners = CopyOnWriteArraySet<(PlayStateTitle) -> Unit>()

    /**
     * 分发播放状态
     */
    fun dispatchState(insideState: PlayStateInfo) {
        insideState.media?.let {
            // A pause or stop clears any saved resume position.
            if ((insideState.state == State.PAUSED || insideState.state == State.STOPPED) && resumePosition > 0) {
                resumePosition = -1L
            }

            recorder.onStateInfo(insideState)
        }

        if (listeners.isEmpty()) {
            return
        }

        // Listeners only hear about media with a non-null title. LOADING and CACHING are reported
        // as PLAYING, and any state other than PAUSED is reported as STOPPED.
        insideState.media?.title?.let { title ->
            PlayStateTitle(
                state = if (insideState.state == State.PLAYING || insideState.state == State.LOADING || insideState.state == State.CACHING) {
                    "PLAYING"
                } else {
                    if (insideState.state == State.PAUSED) "PAUSED" else "STOPPED"
                },
                title = title
            )
        }?.let { stateTitle ->
            listeners.forEach {
                it.invoke(stateTitle)
            }
        }
    }
}
