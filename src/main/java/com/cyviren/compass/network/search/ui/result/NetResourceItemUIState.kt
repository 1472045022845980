package com.cyviren.compass.network.search.ui.result

import com.jaldevel.drive.sniffer.model.ResourceItem

/**
 * 网络资源列表项
 */
data class NetResourceItemUIState(
    var name: String,
    val ext: String,
    val size: String,
    val icon: String,
    val defaultIconResId: Int,
    val duration: String = "",
    val uiType: Int,
    val key: String,
    var selected: Boolean,
    val data: ResourceItem? = null,
    // 视频分辨率列表
    val videoResolutions: List<ResultDataItemResolutionUIState> = emptyList(),
    // 音频分辨率列表 (按收到的列表顺序)
    val audioResolutions: List<ResultDataItemResolutionUIState> = emptyList(),
    // 当前选中的格式类型
    var selectedFormatType: Int = 0
)
