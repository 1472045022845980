/*
 * Turns sniffer model objects into NetResourceItemUiState rows. toVideoItemUiState builds one item
 * with uiType 1 from a SniffResult, making one ResolutionOptionUiState per video and audio stream.
 * toResourceItemUiState builds an item of the given type from one ResourceItem, keeps that item in
 * data, and composes a size line. Both choose the fallback icon from page.channelName with the
 * same when.
 */
package com.cyviren.compass.network.search.ui.result

import android.content.Context
import com.valnetec.drive.R
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.ResourceItem
import com.jaldevel.drive.sniffer.model.SniffResult
import com.cyviren.compass.network.search.sniffer.formatSecondsDuration

// 嗅探结果转为带视频、音频格式选项的列表项
fun SniffResult.toVideoItemUiState(
    context: Context,
    page: Page,
    selectedDefault: Boolean = true
): NetResourceItemUiState {
    // 视频流
    val videoResolutionList = this.videoList?.map {
        // Every video option is tagged "mp4" and labelled with formatResolution. After mapping,
        // only index 0 is marked selected, so a non-empty list starts with its first stream
        // chosen. A null videoList stays null here and becomes an empty list in the returned item.
        ResolutionOptionUiState(
            url = it.url,
            resolution = it.formatResolution,
            size = it.size,
            ext = "mp4"
        )
    }?.onEachIndexed { index, item -> if (index == 0) item.selected = true }

    // 音频流
    val audioResolutionList = this.audioList?.map {
        // Audio options are labelled with formatAudioTbrQuality and tagged "m4a". The first audio
        // stream is preselected in the same way.
        ResolutionOptionUiState(
            url = it.url,
            resolution = it.formatAudioTbrQuality,
            size = it.size,
            ext = "m4a"
        )
    }?.onEachIndexed { index, item -> if (index == 0) item.selected = true }

    // The ext, size and key fields are left empty. A duration of 0 shows the sniffer_unknown
    // string; any other value goes through formatSecondsDuration. selectedFormatType keeps its
    // default of 0.
    return NetResourceItemUiState(
        name = this.title,
        ext = "",
        size = "",
        icon = this.cover,
        defaultIconResId = (when (page.channelName) {
            "tiktok" -> R.drawable.ic_video_tiktok
            "instagram" -> R.drawable.ic_video_instagram
            "facebook" -> R.drawable.ic_video_facebook
            else -> { R.drawable.ic_net_video }
        }),
        key = "",
        uiType = 1,
        selected = selectedDefault,
        duration = if (this.duration == 0L) context.getString(R.string.sniffer_unknown) else formatSecondsDuration(this.duration),
        videoResolutions = videoResolutionList ?: emptyList(),
        audioResolutions = audioResolutionList ?: emptyList()
    )
}

// 嗅探的资源（列表）
fun ResourceItem.toResourceItemUiState(
    page: Page,
    old: NetResourceItemUiState? = null,
    type: Int
): NetResourceItemUiState {
    // The fields of the size line are joined with four spaces. Which fields appear depends on
    // whether the item is mp4, m3u8 or neither.
    val size = when {
        // An mp4 shows its duration, formatted size and resolution.
        this.checkIsMp4() -> {
            formatSecondsDuration(duration) + "    " + this.formatSize + "    " + this.resolution
        }

        // An m3u8 shows only its duration and resolution, with no size.
        this.checkIsM3u8() -> {
            formatSecondsDuration(duration) + "    " + this.resolution
        }

        else -> {
            // Any other kind shows only its formatted size.
            this.formatSize
        }
    }
    // Selection keeps the old item's state when one is passed; otherwise only type 2 starts
    // selected.
    return NetResourceItemUiState(
        name = this.title,
        ext = this.type,
        size = size,
        icon = this.url,
        defaultIconResId = (when (page.channelName) {
            "tiktok" -> R.drawable.ic_video_tiktok
            "instagram" -> R.drawable.ic_video_instagram
            "facebook" -> R.drawable.ic_video_facebook
            else -> { R.drawable.ic_net_video }
        }),
        uiType = type,
        key = this.url,
        selected = old?.selected ?: (type == 2),
        data = this
    )
}
