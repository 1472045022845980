/*
 * Applies and keeps screen brightness chosen on a seek bar in the horizontal video player. Each
 * progress change is applied to the activity and then saved. The start of each drag is counted in
 * statistics, and the end of each drag marks the fragment's title view as selected.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.widget.SeekBar
import com.jaldevel.drive.kernel.system.BrightnessController
import com.cyviren.compass.embedded.player.banner.SystemSettingsHelper
import com.cyviren.compass.statistics.StatisticsLogForMutilFields

class BrightnessSeekBarListener(
    private val activity: WebVideoPlayActivity,
    private val fragment: VideoPlayHorizontalFragment
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Runs whatever fromUser is, so a progress value set from code is also applied and saved.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        BrightnessController.setBrightness(progress, activity)
        SystemSettingsHelper.saveBrightness(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        StatisticsLogForMutilFields.getInstance()
            .updateCount("video_brightness_adjust_by_seek")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // The safe call skips this step when the fragment has no title view.
        fragment.videoTvTitle?.isSelected = true
    }
}
