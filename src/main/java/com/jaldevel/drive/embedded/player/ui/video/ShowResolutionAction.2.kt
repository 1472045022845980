package com.jaldevel.drive.embedded.player.ui.video

/**
 * No-argument callback that opens the fragment's resolution picker.
 */
internal class ShowResolutionAction(
    private val fragment: WebVideoPlayHorizontalFragment
) : () -> Unit {
    override fun invoke() {
        fragment.showResolutionView()
    }
}
