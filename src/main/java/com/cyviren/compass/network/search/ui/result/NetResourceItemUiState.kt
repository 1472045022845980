/*
 * Holds the state of one row in a network resource result list: display text, fallback icon,
 * selection flag, an optional sniffed ResourceItem in data, and lists of video and audio options.
 * The name, selected and selectedFormatType fields are vars, so a screen can change an item in
 * place. The top-level factories pass their arguments to the primary constructor by position or
 * name, turning Collection and Iterable arguments into lists with toList(). None of them sets
 * data, so it stays null.
 */
package com.cyviren.compass.network.search.ui.result

import com.jaldevel.drive.sniffer.model.ResourceItem

/**
 * 网络资源列表项
 */
data class NetResourceItemUiState(
    var name: String,
    val ext: String,
    val size: String,
    val icon: String,
    val defaultIconResId: Int,
    val duration: String = "",
    val uiType: Int,
    val key: String,
    @JvmField var selected: Boolean,
    val data: ResourceItem? = null,
    // 视频分辨率列表
    val videoResolutions: List<ResolutionOptionUiState> = emptyList(),
    // 音频分辨率列表 (按收到的列表顺序)
    val audioResolutions: List<ResolutionOptionUiState> = emptyList(),
    // 当前选中的格式类型
    var selectedFormatType: Int = 0
) {
    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}

// The callers name the resolution lists in several ways; each form builds the same item. The
// forms differ in the list type they declare as well (overloads must), and take the same lists.
@JvmName("ofResolutionLists")
fun NetResourceItemUiState(
    title: String, pageSourceUrl: String, netLogId: String, coverUrl: String, placeholderRes: Int,
    videoDuration: String, videoCount: Int, videoResolution: String, selected: Boolean,
    videoResolutionList: List<ResolutionOptionUiState>, audioResolutionList: List<ResolutionOptionUiState>
) = NetResourceItemUiState(
    name = title, ext = pageSourceUrl, size = netLogId, icon = coverUrl, defaultIconResId = placeholderRes,
    duration = videoDuration, uiType = videoCount, key = videoResolution, selected = selected,
    videoResolutions = videoResolutionList, audioResolutions = audioResolutionList
)

/**
 * Only the video side is converted with toList(), because the constructor takes a List; the audio
 * list is passed on as given.
 */
@JvmName("ofUrls")
fun NetResourceItemUiState(
    name: String, ext: String, size: String, icon: String, defaultIconResId: Int, duration: String,
    uiType: Int, key: String, selected: Boolean,
    videoUrl: Collection<ResolutionOptionUiState>, audioUrl: List<ResolutionOptionUiState>
) = NetResourceItemUiState(
    name, ext, size, icon, defaultIconResId, duration, uiType, key, selected,
    videoResolutions = videoUrl.toList(), audioResolutions = audioUrl
)

/**
 * Same mapping as the other forms; any Iterable of video options is turned into a List here.
 */
@JvmName("ofInfos")
fun NetResourceItemUiState(
    name: String, ext: String, size: String, icon: String, defaultIconResId: Int, duration: String,
    uiType: Int, key: String, selected: Boolean,
    videoInfo: Iterable<ResolutionOptionUiState>, audioInfo: List<ResolutionOptionUiState>
) = NetResourceItemUiState(
    name, ext, size, icon, defaultIconResId, duration, uiType, key, selected,
    videoResolutions = videoInfo.toList(), audioResolutions = audioInfo
)

/**
 * Here the audio side is the one converted with toList(), while the video list is passed on
 * unchanged.
 */
@JvmName("ofOptionsLists")
fun NetResourceItemUiState(
    name: String, ext: String, size: String, icon: String, defaultIconResId: Int, duration: String,
    uiType: Int, key: String, selected: Boolean,
    videoOptionsList: List<ResolutionOptionUiState>, audioOptionsList: Collection<ResolutionOptionUiState>
) = NetResourceItemUiState(
    name, ext, size, icon, defaultIconResId, duration, uiType, key, selected,
    videoResolutions = videoOptionsList, audioResolutions = audioOptionsList.toList()
)
