package com.jaldevel.drive.embedded.player.ui.video

import com.jaldevel.drive.embedded.player.model.VideoResolution

// ===== 视频分辨率相关 =====
/**
 * Adds trace parameters for a resolution switch.
 */
internal class ResolutionSwitchTrace(
    private val resolution: VideoResolution
) : (com.jaldevel.drive.statistics.EventTraceParamsWrapper) -> Unit {
    override fun invoke(trace: com.jaldevel.drive.statistics.EventTraceParamsWrapper) {
        trackResolutionSwitch(trace)
    }

    /**
     * The trace gets the resolution's name, and resource_is_ytb is always false for this player.
     * "quality" takes the enum constant's name, so renaming a constant changes the reported value.
     */
    private fun trackResolutionSwitch(trace: com.jaldevel.drive.statistics.EventTraceParamsWrapper) {
        trace.to("quality", resolution.name)
        trace.to("resource_is_ytb", false)
    }
}
