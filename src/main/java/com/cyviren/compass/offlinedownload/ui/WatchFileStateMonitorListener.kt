package com.cyviren.compass.offlinedownload.ui

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.FrameLayout
import androidx.documentfile.provider.DocumentFile
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.offlinedownload.module.WhatsFileItem
import com.cyviren.compass.ui.preview.video.VideoPlayerActivity

/**
 * Keeps a WhatsApp status's share/save buttons over the video player: after a configuration
 * change the player lays itself out again, so the buttons are put back on top of it; and the
 * player's download button, which it hands over, saves the status instead.
 */
class WatchFileStateMonitorListener(
    private val contentView: FrameLayout?,
    private val watchFileView: View,
    private val layoutParams: FrameLayout.LayoutParams,
    private val documentFile: DocumentFile?,
    private val host: WhatsAppStatusActivity,
    private val player: Activity
) : VideoPlayerActivity.OnStateMonitorListener {

    override fun onConfigurationChanged(newConfig: Configuration) {
        val container = contentView ?: return
        if (watchFileView.parent === container) {
            container.removeView(watchFileView)
        }
        container.addView(watchFileView, layoutParams)
    }

    override fun onDownloadClickIntercepted() {
        val file = documentFile ?: return
        host.saveItem(player as? BaseActivity, WhatsFileItem(file))
    }
}
