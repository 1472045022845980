/*
 * Shows the try-watch guide. Each bind reports a show event and colors the see-more phrase
 * wherever it appears first in the guide text. Tapping the container reports a click, then calls
 * setSeekProgress(16) on the activity-scoped VideoPlayerViewModel. The duration it reports is 0
 * ms.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.statistics.reportClick
import com.cyviren.compass.statistics.reportEvent
import com.cyviren.compass.ui.widget.BaseFragment

/**
 * 试看引导信息，高亮部分文案，点击后通知播放器
 */
internal class TryWatchGuideInfo(private val fragment:BaseFragment) : GuideInfoChild {
    override fun getDuration(): Long = 0L

    private fun onTryWatchClicked(view: View) {
        reportClick("try_watch_guide_toast_click")
        // Skipped when the fragment is detached and has no activity, though the click has already
        // been reported.
        fragment.activity?.let {
            ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java).setSeekProgress(16)
        }
    }

    override fun bindInfoView(textView: TextView, viewParent: View) {
        reportEvent("try_watch_guide_toast_show")
        val guide = textView.resources.getString(R.string.try_watch_see_more_guide)
        val spanText = textView.resources.getString(R.string.try_watch_see_more)
        val spannableString = SpannableString(guide)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#5564FF"))
        // indexOf gives the first match or -1. For example, a guide of "Tap to see more" with the
        // phrase "see more" colors indexes 7 to 15, while a missing phrase leaves the text
        // uncolored.
        val spanStart = guide.indexOf(spanText)
        if (spanStart > -1) {
            spannableString.setSpan(colorSpan, spanStart, spanStart + spanText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannableString
        viewParent.setOnClickListener { onTryWatchClicked(it) }
    }
}
