/*
 * Fills a 5 s guide with the resume-position text. The container gets a 4 dp corner radius only
 * when it is a RoundLinearLayout, and it always gets the black_80p_transparent background with the
 * close icon hidden. No click listener is set here, so tapping does nothing added by this class.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.view.View
import android.widget.TextView
import com.valnetec.drive.R
import com.torsavio.united.widget.setGone
import com.cyviren.compass.business.widget.roundview.RoundLinearLayout
import com.cyviren.compass.util.DensityUtils
import java.util.concurrent.TimeUnit

/**
 * 上次播放位置的引导提示，显示5秒
 */
internal class ResumePositionGuideInfo : GuideInfoChild {
    override fun getDuration(): Long = TimeUnit.SECONDS.toMillis(5)

    override fun bindInfoView(textView: TextView, viewParent: View) {
        if (viewParent is RoundLinearLayout) {
            viewParent.setRadius(DensityUtils.dpToPx(4.0F).toFloat())
        }
        viewParent.setBackgroundColor(viewParent.resources.getColor(R.color.black_80p_transparent))
        viewParent.findViewById<View>(R.id.iv_close)?.setGone()
        textView.text = textView.resources.getString(R.string.video_info_guide_resume_position)
    }
}
