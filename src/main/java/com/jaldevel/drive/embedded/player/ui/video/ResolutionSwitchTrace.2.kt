package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.model.VideoResolution
import com.jaldevel.drive.statistics.EventTraceParamsWrapper

/**
 * Adds trace parameters for a resolution switch.
 */
internal class ResolutionSwitchTrace(private val resolution: VideoResolution) :
    (EventTraceParamsWrapper) -> Unit {
    override fun invoke(wrapper: EventTraceParamsWrapper) {
        addResolutionTrace(wrapper)
    }

    /**
     * "quality" takes the enum constant's name, so renaming a constant changes the reported value.
     */
    private fun addResolutionTrace(wrapper: EventTraceParamsWrapper) {
        wrapper.to("quality", resolution.name)
        wrapper.to("resource_is_ytb", false)
    }
}
