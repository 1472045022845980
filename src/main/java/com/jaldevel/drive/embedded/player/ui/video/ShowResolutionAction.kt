package com.jaldevel.drive.embedded.player.ui.video

import com.cyviren.compass.embedded.player.ui.video.VideoPlayHorizontalFragment

/**
 * Wraps the fragment call so it can be passed as a no-argument callback.
 * No-argument callback that opens the fragment's resolution picker.
 */
internal class ShowResolutionAction(private val fragment: VideoPlayHorizontalFragment) : () -> Unit {
    override fun invoke() {
        fragment.showResolutionView()
    }
}
