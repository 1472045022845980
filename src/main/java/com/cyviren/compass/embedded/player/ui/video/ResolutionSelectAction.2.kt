package com.cyviren.compass.embedded.player.ui.video

import com.cyviren.compass.embedded.player.model.ResolutionData

/**
 * 选中一个清晰度
 */
internal class ResolutionSelectAction(
    private val fragment: WebVideoPlayHorizontalFragment
) : (ResolutionData, Int) -> Unit {
    /**
     * Forwards the selection unchanged; the fragment handles both the switch and the position.
     */
    override fun invoke(resolutionData: ResolutionData, position: Int) {
        fragment.onResolutionSwitch(resolutionData, position)
    }
}
