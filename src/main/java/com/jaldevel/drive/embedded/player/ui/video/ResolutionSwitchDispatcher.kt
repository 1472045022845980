/*
 * Adapts the fragment's resolution-switch handler to a two-argument function type, so a picked
 * resolution and its index can be passed around as a plain callback.
 */
package com.jaldevel.drive.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.video.VideoPlayHorizontalFragment

internal class ResolutionSwitchDispatcher(
    private val fragment: VideoPlayHorizontalFragment
) : (com.jaldevel.drive.embedded.player.model.VideoResolution, Int) -> Unit {
    override fun invoke(resolutionData: com.jaldevel.drive.embedded.player.model.VideoResolution, index: Int) {
        dispatchResolutionSwitch(resolutionData, index)
    }

    /**
     * Forwards both arguments unchanged; no check on the index is made here.
     */
    private fun dispatchResolutionSwitch(
        resolutionData: com.jaldevel.drive.embedded.player.model.VideoResolution,
        index: Int
    ) {
        fragment.onResolutionSwitch(resolutionData, index)
    }
}
