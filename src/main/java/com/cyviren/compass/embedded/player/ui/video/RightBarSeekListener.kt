/*
 * Links the right bar's brightness SeekBar to the screen brightness. Each progress change is
 * applied to the activity and saved, starting a touch bumps a usage counter, and releasing it
 * selects the fragment's title view again.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.widget.SeekBar
import com.jaldevel.drive.kernel.system.BrightnessController
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

// Listens to the brightness SeekBar of the right bar
internal class RightBarSeekListener(
    private val activity: HybridVideoPlayActivity,
    private val fragment: VideoPlayHorizontalFragment
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, position: Int, fromUser: Boolean) {
        // fromUser is not checked, so setting the bar's progress in code also applies and saves
        // the brightness.
        BrightnessController.setBrightness(position, activity)
        SystemSettingsHelper.saveBrightness(position)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        // 调整亮度 from seek
        StatisticsLogForMutilFields.getInstance().updateCount("video_brightness_adjust_by_seek")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Skipped while videoTvTitle is null.
        fragment.videoTvTitle?.isSelected = true
    }
}
