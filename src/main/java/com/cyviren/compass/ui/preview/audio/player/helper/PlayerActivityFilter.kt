/*
 * Decides whether the floating view may attach to an activity by rejecting any activity whose
 * simple class name contains one of the listed names.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.app.Activity
import com.cyviren.compass.ui.floatview.IAttachFilter

class PlayerActivityFilter : IAttachFilter {
    private val EXCLUDED_ACTIVITY_NAMES = arrayOf(
        "VideoPlayerActivity",
        "AudioPlayActivity",
        "ImagePagerActivity",
        "DocumentViewerActivity",
        "AppRecommendDialog",
        "SelectShareFileActivity",
        "ShareSearchActivity",
        "SelectShareFileDetailActivity",
        "CaptureActivity",
        "ShareResourceDetailVideoActivity",
        "SearchActivity",
        "Camera",
        "AdActivity",
        "AppLovinFullscreenActivity",
        "FullscreenAdService",
        "TestAdActivity"
    )

    override fun shouldAttach(activity: Activity): Boolean {
        val activityName = activity.javaClass.simpleName
        // The match is by substring, so any class whose name contains a listed entry is also
        // excluded. For example, a name containing SearchActivity or Camera is rejected.
        return EXCLUDED_ACTIVITY_NAMES.find { activityName.contains(it) } == null
    }
}
