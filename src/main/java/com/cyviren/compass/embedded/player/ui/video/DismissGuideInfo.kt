/*
 * Shows a 3 s guide with the cast_error text. A tap anywhere on the container sends empty message
 * 4 to the given handler; the clicked view itself is not used.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.valnetec.drive.R

/**
 * 显示3秒的引导信息，点击后通过 handler 发送消息
 */
internal class DismissGuideInfo(private val handler: Handler): GuideInfoChild {
    override fun getDuration(): Long = 3000L

    private fun onDismissClicked(view: View) {
        handler.sendEmptyMessage(4)
    }

    override fun bindInfoView(textView: TextView, viewParent: View) {
        textView.text = textView.resources.getString(R.string.cast_error)
        viewParent.setOnClickListener { onDismissClicked(it) }
    }

}
