package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.model.ResolutionData

/**
 * 选中一个清晰度
 *
 * Callback for switching the resolution of video played by horizontal
 */
private class ResolutionSelectAction(private val fragment: VideoPlayHorizontalFragment) :
    (ResolutionData, Int) -> Unit {
    /**
     * Passes the chosen resolution and its index unchanged to the fragment's onResolutionSwitch.
     * Forwards the selection unchanged; the fragment handles both the switch and the position.
     */
    override fun invoke(resolutionData: ResolutionData, resIndex: Int) {
        fragment.onResolutionSwitch(resolutionData, resIndex)
    }
}
