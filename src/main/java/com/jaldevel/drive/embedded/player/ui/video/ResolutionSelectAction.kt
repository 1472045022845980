/*
 * Wraps the fragment's resolution switch as a (VideoResolution, Int) function value, forwarding
 * both arguments unchanged to onResolutionSwitch.
 */
package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.model.VideoResolution

internal class ResolutionSelectAction(
    private val fragment: WebVideoPlayHorizontalFragment
) : (VideoResolution, Int) -> Unit {
    override fun invoke(resolution: VideoResolution, index: Int) {
        fragment.onResolutionSwitch(resolution, index)
    }
}
