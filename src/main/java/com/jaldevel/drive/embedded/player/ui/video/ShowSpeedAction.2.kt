package com.jaldevel.drive.embedded.player.ui.video

/**
 * No-argument callback that opens the fragment's speed picker.
 */
internal class ShowSpeedAction(
    private val fragment: WebVideoPlayHorizontalFragment
) : () -> Unit {
    override fun invoke() {
        fragment.showSpeedView()
    }
}
