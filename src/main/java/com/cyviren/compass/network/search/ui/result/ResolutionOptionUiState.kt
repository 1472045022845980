/*
 * Describes one selectable stream inside a resource item: its url, label, size in bytes and
 * extension. The mutable selected flag marks the chosen stream.
 */
package com.cyviren.compass.network.search.ui.result

import com.cyviren.compass.util.FileSizeFormatter

// 分辨率选项
data class ResolutionOptionUiState(
    val url: String,
    val resolution: String = "",
    val size: Long = 0L,
    val ext: String = "",
    @JvmField var selected: Boolean = false
) {
    // 格式化显示的大小字符串
    val formattedSize: String get() {
        // A size of 0 shows "--"; any other value is formatted by FileSizeFormatter.
        return if (size == 0L) "--" else FileSizeFormatter.formatFileSize(size)
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}

/** Some callers call the extension the format. */
fun ResolutionOptionUiState(url: String, resolution: String, size: Long, format: String) =
    ResolutionOptionUiState(url = url, resolution = resolution, size = size, ext = format)
