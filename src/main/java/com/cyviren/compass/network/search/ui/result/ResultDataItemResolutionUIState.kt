package com.cyviren.compass.network.search.ui.result

import com.cyviren.compass.util.FileSizeFormatter

// 分辨率选项
data class ResultDataItemResolutionUIState(
    val url: String,
    val resolution: String = "",
    val size: Long = 0L,
    val ext: String = "",
    var selected: Boolean = false
) {
    // 格式化显示的大小字符串
    fun getFormattedSize(): String {
        // A size of 0, which is also the default, shows as "--" instead of a formatted zero.
        return if (size == 0L) "--" else FileSizeFormatter.formatFileSize(size)
    }
}
