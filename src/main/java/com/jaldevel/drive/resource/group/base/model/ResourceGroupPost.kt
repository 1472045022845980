/*
 * Holds one post in a group, tied to its group by groupId, and converts it to ContentValues keyed
 * by ResourceGroupPostContract constants; no field here is nullable.
 */
package com.jaldevel.drive.resource.group.base.model

import android.content.ContentValues

class ResourceGroupPost(
    val postId: String,
    val uname: String,
    val headUrl: String,
    val groupId: String,
    val content: String,
    val createTime: Long,
    val updateTime: Long,
    val views: Long,
    val likes: Long
) {
    @Suppress("DuplicatedCode")
    fun toContentValues(): ContentValues = com.torsavio.kotlin.extension.ContentValues {
        ResourceGroupPostContract.POST_ID - postId
        ResourceGroupPostContract.UNAME - uname
        ResourceGroupPostContract.HEAD_URL - headUrl
        ResourceGroupPostContract.GROUP_ID - groupId
        ResourceGroupPostContract.CONTENT - content
        ResourceGroupPostContract.CREATE_TIME - createTime
        ResourceGroupPostContract.UPDATE_TIME - updateTime
        // The property is named views but goes under POST_VIEWS, and likes goes under LIKE_NUMBER
        // on the next line, so searches by property name won't find these keys.
        ResourceGroupPostContract.POST_VIEWS - views
        ResourceGroupPostContract.LIKE_NUMBER - likes
    }
}
