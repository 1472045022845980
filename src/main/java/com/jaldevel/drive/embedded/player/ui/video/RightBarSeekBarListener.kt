package com.jaldevel.drive.embedded.player.ui.video

import android.widget.SeekBar
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper
import com.jaldevel.drive.kernel.android.util.BrightnessUtil
import com.jaldevel.drive.statistics.JaldevelStatisticsLogForMutilFields

/**
 * SeekBar listener for the brightness bar on the right side of the player.
 */
internal class RightBarSeekBarListener(
    private val activity: WebVideoPlayActivity,
    private val fragment: WebVideoPlayHorizontalFragment
) : SeekBar.OnSeekBarChangeListener {

    /**
     * Applies the bar position as screen brightness and saves it. fromUser is not checked, so
     * programmatic changes apply too.
     */
    override fun onProgressChanged(
        seekBar: SeekBar,
        position: Int,
        fromUser: Boolean
    ) {
        BrightnessUtil.setBrightness(position, activity)
        SystemSettingsHelper.saveBrightness(position)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        JaldevelStatisticsLogForMutilFields.getInstance().logEvent("video_brightness_adjust_by_seek")
    }

    /**
     * Sets the title's selected state again once the drag ends.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.videoTvTitle?.isSelected = true
    }
}
