/*
 * One-shot global layout listener. It measures how much screen height lies below the top of the
 * video player area and stores that value on the fragment as the series dialog height.
 */
package com.jaldevel.drive.shareresource.ui

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldevel.drive.kernel.android.util.deviceinfo.DeviceInfoUtils
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 布局高度监听器
 */
internal class LayoutHeightListener(
    private val fragment: DetailContentFragment,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // The !! throws if the fragment has no view when layout fires.
        fragment.view!!.findViewById<ConstraintLayout>(
            R.id.clVideoPlayer,
        )?.let { view ->
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            // For example, a screen height of 2400 and a player top at 600 give 1800.
            fragment.seriesDialogHeight =
                DeviceInfoUtils.getScreenHeight() - rect.top
            // Removal happens only in this branch, so the listener is not removed when the player
            // view is not found.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
