package com.jaldevel.drive.embedded.player.ui.video

import android.widget.SeekBar
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper
import com.jaldevel.drive.kernel.android.util.BrightnessUtil
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields

//右边
class RightBarSeekListener(
    private val activity: HybridVideoPlayActivity,
    private val fragment: VideoPlayHorizontalFragment
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Runs on every progress change, whether user-driven or set in code, because fromUser is never
     * checked. The progress value is applied as brightness and saved.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        BrightnessUtil.setBrightness(progress, activity)
        SystemSettingsHelper.saveBrightness(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // Logged once when a drag starts, not on each progress step.
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_brightness_adjust_by_seek")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.videoTvTitle?.isSelected = true
    }
}
