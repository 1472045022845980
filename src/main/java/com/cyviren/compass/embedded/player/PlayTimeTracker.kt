/*
 * Counts playback progress for one media item and sets a one-time flag when it qualifies. A new
 * playId resets everything. Until the flag is set, progress between consecutive PLAYING updates is
 * added and the completion rule is checked.
 */
package com.cyviren.compass.embedded.player

import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.embedded.player.core.PlayStateInfo
import com.cyviren.compass.embedded.player.core.State

@Tag("MediaTaskScore")
class PlayTimeTracker {
    private var taskPosted = false
    private var playDuration = 0L
    private var lastStateInfo: PlayStateInfo? = null

    fun onStateInfo(stateInfo: PlayStateInfo) {
        d("onStateInfo this: $this stateInfo: $stateInfo")
        stateInfo.media ?: return
        updateMedia(stateInfo)
        // Once the flag is set, updates are ignored until a new playId arrives, and lastStateInfo
        // stops moving.
        if (taskPosted) return
        accumulatePlayTime(stateInfo)
        if (isTaskComplete(stateInfo)) {
            d("PostTaskResult")
            taskPosted = true
        }
        lastStateInfo = stateInfo
    }


    // Resets the tracking state when a different media shows up
    private fun updateMedia(stateInfo: PlayStateInfo) {
        // The first call stores the incoming state, so its accumulation step sees a zero slice.
        if (lastStateInfo != null && lastStateInfo?.media?.playId == stateInfo.media?.playId) {
            return
        }
        d("setNewMedia find a new media mLastStateInfo: $lastStateInfo")
        lastStateInfo = stateInfo
        taskPosted = false
        playDuration = 0
    }

    private fun isTaskComplete(info: PlayStateInfo): Boolean {
        val duration = info.playerDuration?.toLong()
        // Short media count as complete when playerRate equals the duration, for example a
        // duration of 10 and a playerRate of 10. Otherwise 15 accumulated units are needed.
        if (duration != null && duration <= 15L && info.playerRate?.toLong() == duration) {
            return true
        }
        return playDuration >= 15L
    }


    private fun accumulatePlayTime(info: PlayStateInfo) {
        val oldStateInfo = lastStateInfo
        if (oldStateInfo?.state != State.PLAYING || info.state != State.PLAYING) {
            return
        }
        // The slice is the playerRate gain since the last update, so 3 then 7 adds 4. A zero or
        // negative gain adds nothing.
        val timeSlice = if (oldStateInfo?.playerRate != null && info.playerRate != null) {
            (info.playerRate?.toLong() ?: 0L) - (oldStateInfo?.playerRate?.toLong() ?: 0L)
        } else 0L
        if (timeSlice <= 0) {
            return
        }
        playDuration += timeSlice
        d("accumulatePlayTime timeSlice: $timeSlice mPlayDuration: $playDuration")
    }
}
