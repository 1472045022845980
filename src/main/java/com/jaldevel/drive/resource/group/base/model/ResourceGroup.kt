/*
 * Holds one resource group's fields and turns them into ContentValues keyed by
 * ResourceGroupContract constants, the form Android database insert and update calls take. Only
 * groupId is required; every other field is nullable.
 */
package com.jaldevel.drive.resource.group.base.model

import android.content.ContentValues

class ResourceGroup(
    val groupId: String,
    val groupName: String?,
    val groupIcon: String?,
    val memberCount: Int?,
    val desc: String?,
    val isOpen: Int?,
    val category: Int?,
    val isUnread: Int?,
    val tagUrl: String?,
    val fileCnt: Int?,
    val hasSearched: Int?,
    val latestPostFileName: String?
) {
    @Suppress("DuplicatedCode")
    fun toContentValues(): ContentValues = com.torsavio.kotlin.extension.ContentValues {
        // Each line pairs a contract key with the matching property through the builder's minus
        // operator. Null properties are passed as they are, with no defaults filled in.
        ResourceGroupContract.GROUP_ID - groupId
        ResourceGroupContract.GROUP_NAME - groupName
        ResourceGroupContract.GROUP_ICON - groupIcon
        ResourceGroupContract.MEMBER_COUNT - memberCount
        ResourceGroupContract.DESC - desc
        ResourceGroupContract.IS_OPEN - isOpen
        ResourceGroupContract.CATEGORY - category
        ResourceGroupContract.IS_UNREAD - isUnread
        ResourceGroupContract.TAG_URL - tagUrl
        ResourceGroupContract.FILE_CNT - fileCnt
        ResourceGroupContract.HAS_SEARCHED - hasSearched
        ResourceGroupContract.LATEST_POST_FILE_NAME - latestPostFileName
    }
}
