/*
 * Groups one post's header, footer and body rows with its link count and fold state.
 */
package com.cyviren.compass.resource.group.post.list.data

data class GroupPostInfo(
    val postId: String,
    val linkCount: Int,
    var isFold: Boolean,
    val header: GroupPostUserInfoData,
    val footer: GroupPostItemLikeAndViewData,
    val post: List<PostBase>,
)
