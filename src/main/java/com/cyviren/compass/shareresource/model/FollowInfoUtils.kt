/*
 * Tells whether two possibly null follow items match on id and YouTube subscribe info; two nulls
 * count as equal.
 */
package com.cyviren.compass.shareresource.model

fun FollowInfoItem?.isSameFollowInfo(other: FollowInfoItem?) : Boolean {
    if (this?.id == other?.id && this?.youtubeSubscribeInfo == other?.youtubeSubscribeInfo) {
        return true
    }
    return false
}

object FollowInfoUtils {
    fun isSameFollowInfo(item: FollowInfoItem?, other: FollowInfoItem?): Boolean = item.isSameFollowInfo(other)
}
