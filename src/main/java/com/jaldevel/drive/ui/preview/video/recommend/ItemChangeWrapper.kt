/*
 * Routes adapter selections from the recommend list to the fragment's host listener. File
 * selections are ignored. A series item whose serialList is still null or empty goes to the view
 * model's loadSerialList together with the host listener, so the episodes can be fetched before
 * the host is told. Every other recommendation is forwarded at once. Each forwarded or loading
 * selection is then logged with the account uid and the resource id. The fragment's fields are
 * read on every call, so a listener set after construction is still used.
 */
package com.jaldevel.drive.ui.preview.video.recommend

import com.jaldevel.drive.account.AccountSession
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.preview.video.OnVideoSelectChangeListener
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItem
import com.jaldevel.drive.ui.preview.video.recommend.response.RecommendVideoItemUtils

class ItemChangeWrapper(private val fragment: VideoRecommendFragment) : OnVideoSelectChangeListener {
    override fun onFileSelectChanged(position: Int, cloudFile: CloudFile) {
        // do nothing
    }

    override fun onRecommendSelectChanged(
        position: Int,
        recommendVideo: RecommendVideoItem,
        isResumePlay: Boolean
    ) {
        // With no host listener the method returns here, so the selection is neither forwarded nor
        // logged.
        val onItemChangeListener = fragment.onItemChangeListener ?: return
        if (RecommendVideoItemUtils.isSerialItem(recommendVideo)) {
            if (recommendVideo.serialList.isNullOrEmpty()) {
                // 没有值
                fragment.viewModel?.run {
                    // If viewModel is null, nothing loads, but the selection is still logged
                    // below.
                    loadSerialList(position, recommendVideo, isResumePlay, onItemChangeListener)
                }
            } else {
                // 有值
                onItemChangeListener.onRecommendSelectChanged(position, recommendVideo, isResumePlay)
            }
        } else {
            onItemChangeListener.onRecommendSelectChanged(position, recommendVideo, isResumePlay)
        }
        StatisticsLogger.logEvent(
            "player_recommand_resource_selected_portrait_style",
            AccountSession.getUid(),
            recommendVideo.resourceInfo.id.toString()
        )
    }
}
