/*
 * Enumerates the two media kinds, each carrying an integer media type code.
 */
package com.cyviren.compass.business.widget

import com.google.gson.annotations.SerializedName

enum class MediaTypes(
    @SerializedName("mediaType")
    val mediaType: Int
) {
    TYPE_IMAGE(3), //图片
    TYPE_VIDEO(1), //视频
}
