/*
 * Holds one post's folded state as a PostBase list entry.
 */
package com.cyviren.compass.resource.group.post.list.data

data class GroupPostFoldData(val postID: String, val isFolded: Boolean) : PostBase(postID)
