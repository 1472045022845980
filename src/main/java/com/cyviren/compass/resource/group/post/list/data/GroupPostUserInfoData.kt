/*
 * Holds a post author's name, picture and time as an entry.
 */
package com.cyviren.compass.resource.group.post.list.data

data class GroupPostUserInfoData(
    val postID: String,
    val userName: String,
    val picture: String,
    val time: Long
) : PostBase(postID)
