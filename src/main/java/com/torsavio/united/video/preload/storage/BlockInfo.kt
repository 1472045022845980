package com.torsavio.united.video.preload.storage

import com.google.gson.annotations.SerializedName

/**
 * One {index}.block file of a stored slice, as listed in the slice's file.json.
 */
data class BlockInfo(
    @SerializedName("index") val index: Int,
    @SerializedName("size") val size: Long,
    @SerializedName("download_size") val downloadSize: Long
)
