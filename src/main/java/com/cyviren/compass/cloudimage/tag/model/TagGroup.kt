package com.cyviren.compass.cloudimage.tag.model

/**
 * 标签组
 * @property thumbnails 封面列表，最多三个
 * @property tagName 标签名
 * @property tagId 标签ID
 * @property count 标签总数
 */
class TagGroup(
    val thumbnails: List<ThumbnailInfo>,
    val tagName: String,
    val tagId: Long,
    val count: Int,
) {

}
