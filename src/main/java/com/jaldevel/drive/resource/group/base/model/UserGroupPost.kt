/*
 * Links a user id to a post and its group, with an optional like flag, and converts the link to
 * ContentValues keyed by UserGroupPostContract constants.
 */
package com.jaldevel.drive.resource.group.base.model

import android.content.ContentValues

class UserGroupPost(
    val uid: String,
    val postId: String,
    val groupId: String,
    val isLiked: Boolean?
) {
    @Suppress("DuplicatedCode")
    fun toContentValues(): ContentValues = com.torsavio.kotlin.extension.ContentValues {
        UserGroupPostContract.UID - uid
        UserGroupPostContract.POST_ID - postId
        UserGroupPostContract.GROUP_ID - groupId
        UserGroupPostContract.IS_LIKED - isLiked
    }
}
