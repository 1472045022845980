/*
 * Builds a guide message shown for 10 s whose text is made into a clickable span. Tapping the span
 * or the surrounding container has the same effect: it posts true to bufferingState of the
 * VideoPlayerViewModel scoped to the fragment's activity.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.valnetec.drive.R
import com.cyviren.compass.embedded.player.viewmodel.VideoPlayerViewModel
import com.cyviren.compass.ui.widget.BaseFragment

/**
 * 可点击文案的引导信息，点击文案或引导条时通知播放器
 */
internal class ClickableLinkGuideInfo(private val fragment: BaseFragment): GuideInfoChild {
    override fun getDuration(): Long = 10000L

    override fun bindInfoView(textView: TextView, viewParent: View) {
        val spanClass: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {

                // Does nothing when the fragment is detached and activity is null; postValue lets
                // the value be set from any thread and delivers it on the main thread.
                fragment.activity?.let {
                    ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
                        ?.bufferingState?.postValue(true)
                }
            }

            @SuppressLint("NewApi")
            override fun updateDrawState(ds: TextPaint) {
                ds.underlineThickness = 0f
            }
        }
        val learnMorePrefix = fragment.getString(R.string.try_watch_guide)
        val spanString = SpannableString(learnMorePrefix)
        // The exclusive end at length - 1 means the span covers every character except the last.
        spanString.setSpan(spanClass, 0, spanString.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = spanString
        // Without LinkMovementMethod, the TextView would not route touches to the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps a pressed span from showing a colored background.
        textView.highlightColor =
            ContextCompat.getColor(
                fragment.requireContext(),
                android.R.color.transparent
            )

        viewParent.setOnClickListener {
            fragment.activity?.let {
                ViewModelProviders.of(it).get(VideoPlayerViewModel::class.java)
                    ?.bufferingState?.postValue(true)
            }
        }
    }
}
