/*
 * Holds a post's views, likes and like state; those three stay mutable.
 */
package com.cyviren.compass.resource.group.post.list.data

data class GroupPostItemLikeAndViewData(
    val postID: String,
    var views: Long,
    var likes: Long,
    val linkCount: Int,
    var isLiked: Boolean,
    val canSave: Boolean,
) : PostBase(postID)
