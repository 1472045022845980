/*
 * Holds the file.json contents for one stored slice: completion flag, slice size and block list,
 * serialised by Gson under the annotated names.
 */
package com.torsavio.united.video.preload.storage

import com.google.gson.annotations.SerializedName

data class SliceConfig(
    @SerializedName("is_complete") private val downloadComplete: Int,
    @SerializedName("file_size") private val fileSize: Long,
    @SerializedName("content") private val blockList: Array<BlockInfo>
) {
    /**
     * Generated data-class equality would compare arrays by identity, so the block list is
     * compared by content here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SliceConfig) return false
        if (downloadComplete != other.downloadComplete) return false
        if (fileSize != other.fileSize) return false
        if (!blockList.contentEquals(other.blockList)) return false
        return true
    }

    /**
     * Combines the same three fields as equals and hashes the array by content, so equal configs
     * hash equally.
     */
    override fun hashCode(): Int {
        var result = downloadComplete
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + blockList.contentHashCode()
        return result
    }
}
