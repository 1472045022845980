package com.jaldevel.drive.embedded.player.ui.view

import com.cyviren.compass.embedded.player.ui.view.speedRateValue
import com.cyviren.compass.preview.video.VideoPlayerConstants

/**
 * The player dialogs' speed helpers (VideoMoreDialog.kt) under the name that the web player's
 * speed traces call.
 */
object PlayerDialogs {

    /** The numeric playback rate of [rate], e.g. 1.5 for ONE_POINT_FIVE. */
    @JvmStatic
    fun formatSpeed(rate: VideoPlayerConstants.SpeedUpRate): Float = rate.speedRateValue()

    /** Same value as [formatSpeed]; the traces report the speed under either name. */
    @JvmStatic
    fun formatSpeedRate(rate: VideoPlayerConstants.SpeedUpRate): Float = formatSpeed(rate)
}
