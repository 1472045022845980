/*
 * Records a user's membership in a group and converts it to ContentValues keyed by
 * UserJoinedGroupContract constants.
 */
package com.jaldevel.drive.resource.group.base.model

import android.content.ContentValues

/**
 * joinStatus defaults to 1 and joinTime to 0 only when omitted; an explicit null is kept and
 * written as is.
 */
class UserJoinedGroup(
    val uid: String,
    val groupId: String,
    val joinStatus: Int? = 1,
    val joinTime: Long? = 0,
) {
    @Suppress("DuplicatedCode")
    fun toContentValues(): ContentValues = com.torsavio.kotlin.extension.ContentValues {
        UserJoinedGroupContract.UID - uid
        UserJoinedGroupContract.GROUP_ID - groupId
        UserJoinedGroupContract.JOIN_STATUS - joinStatus
        UserJoinedGroupContract.JOIN_TIME - joinTime
    }
}
