/*
 * Builds a ResourceGroupInfo from the row the Cursor is currently on, reading user-joined-group
 * and resource-group columns by name. The group id column is required and throws if absent. Every
 * other column becomes null when it is absent from the projection, when getString throws, or when
 * a number fails to parse. Each null is then replaced by a default in the constructor call.
 * ResourceGroupInfoMapper.fromCursor forwards to parseResourceGroupInfo, so the caller must move
 * the cursor onto a row before calling it.
 */
package com.jaldevel.drive.resource.group.base.domain.job.server.response

import android.database.Cursor
import com.jaldevel.drive.resource.group.base.model.ResourceGroupContract
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroupContract

/**
 * 反序列化
 */
fun parseResourceGroupInfo(cursor: Cursor): ResourceGroupInfo {
    // Group id is the one mandatory column: a projection without it throws
    // IllegalArgumentException instead of taking a default.
    val groupIdIndex = cursor.getColumnIndex(UserJoinedGroupContract.GROUP_ID.toString())
    if (groupIdIndex < 0) {
        throw IllegalArgumentException("can not find index ${UserJoinedGroupContract.GROUP_ID}")
    }
    // This read has no try; if getString gives null, the declared non-null String type makes
    // Kotlin throw at this assignment.
    val groupId: String = cursor.getString(groupIdIndex)

    val groupNameIndex = cursor.getColumnIndex(ResourceGroupContract.GROUP_NAME.toString())
    // Optional text columns share one pattern: a negative index means the column is not in the
    // projection, and any exception from getString is swallowed; both give null, which the
    // constructor call turns into "".
    val groupName = if (groupNameIndex < 0) {
        null
    } else {
        try {
            cursor.getString(groupNameIndex)
        } catch (e: Exception) {
            null
        }
    }

    val groupIconUrl = cursor.getColumnIndex(ResourceGroupContract.GROUP_ICON.toString())
    val groupIconUrlValue = if (groupIconUrl < 0) {
        null
    } else {
        try {
            cursor.getString(groupIconUrl)
        } catch (e: Exception) {
            null
        }
    }

    val memberCountIndex = cursor.getColumnIndex(ResourceGroupContract.MEMBER_COUNT.toString())
    val memberCount = if (memberCountIndex < 0) {
        null
    } else {
        try {
            // Numbers are read as strings and then parsed: an empty string stops at takeIf before
            // toInt, and text such as "12a" throws NumberFormatException, which the catch turns
            // into null, so memberCount ends as 0.
            cursor.getString(memberCountIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val descriptionIndex = cursor.getColumnIndex(ResourceGroupContract.DESC.toString())
    val description = if (descriptionIndex < 0) {
        null
    } else {
        try {
            cursor.getString(descriptionIndex)
        } catch (e: Exception) {
            null
        }
    }

    val groupStatusIndex = cursor.getColumnIndex(UserJoinedGroupContract.JOIN_STATUS.toString())
    val groupStatusValue = if (groupStatusIndex < 0) {
        null
    } else {
        try {
            cursor.getString(groupStatusIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val isOpenIndex = cursor.getColumnIndex(ResourceGroupContract.IS_OPEN.toString())
    // Unlike the other integer fields, a missing or unparsable IS_OPEN gives isOpen = 1 rather
    // than 0.
    val isOpenValue = if (isOpenIndex < 0) {
        null
    } else {
        try {
            cursor.getString(isOpenIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val categoryIndex = cursor.getColumnIndex(ResourceGroupContract.CATEGORY.toString())
    val categoryValue = if (categoryIndex < 0) {
        null
    } else {
        try {
            cursor.getString(categoryIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val joinTimeIndex = cursor.getColumnIndex(UserJoinedGroupContract.JOIN_TIME.toString())
    val joinTimeValue = if (joinTimeIndex < 0) {
        null
    } else {
        try {
            // Join time is parsed with toLong, so a 13-digit value that would overflow toInt still
            // parses.
            cursor.getString(joinTimeIndex)?.takeIf { it.isNotEmpty() }?.toLong()
        } catch (e: Exception) {
            null
        }
    }

    val isUnreadIndex = cursor.getColumnIndex(ResourceGroupContract.IS_UNREAD.toString())
    val isUnreadValue = if (isUnreadIndex < 0) {
        null
    } else {
        try {
            // IS_UNREAD becomes a Boolean later: any nonzero value, e.g. 2 or -1, gives true,
            // while missing, empty or unparsable gives false.
            cursor.getString(isUnreadIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val tagUrlIndex = cursor.getColumnIndex(ResourceGroupContract.TAG_URL.toString())
    val tagUrlValue = if (tagUrlIndex < 0) {
        null
    } else {
        try {
            cursor.getString(tagUrlIndex)
        } catch (e: Exception) {
            null
        }
    }

    val fileCountIndex = cursor.getColumnIndex(ResourceGroupContract.FILE_CNT.toString())
    val fileCountValue = if (fileCountIndex < 0) {
        null
    } else {
        try {
            cursor.getString(fileCountIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val hasSearchedIndex = cursor.getColumnIndex(ResourceGroupContract.HAS_SEARCHED.toString())
    val hasSearchedValue = if (hasSearchedIndex < 0) {
        null
    } else {
        try {
            cursor.getString(hasSearchedIndex)?.takeIf { it.isNotEmpty() }?.toInt()
        } catch (e: Exception) {
            null
        }
    }

    val latestPostFileNameIndex = cursor.getColumnIndex(ResourceGroupContract.LATEST_POST_FILE_NAME.toString())
    val latestPostFileNameValue = if (latestPostFileNameIndex < 0) {
        null
    } else {
        try {
            cursor.getString(latestPostFileNameIndex)
        } catch (e: Exception) {
            null
        }
    }

    // Defaults are "" for text, 0 for counts, status and category, 1 for isOpen and 0L for
    // joinTime; the unnamed "" argument fills the parameter position right after fileCount.
    return ResourceGroupInfo(
        groupId = groupId,
        groupName = groupName ?: "",
        groupIconUrl = groupIconUrlValue ?: "",
        memberCount = memberCount ?: 0,
        description = description ?: "",
        joinStatus = groupStatusValue ?: 0,
        isOpen = isOpenValue ?: 1,
        channelCategory = categoryValue ?: 0,
        joinTime = joinTimeValue ?: 0L,
        isUnRead = (isUnreadValue ?: 0) != 0,
        tagUrl = tagUrlValue ?: "",
        fileCount = fileCountValue ?: 0,
        "",
        hasSearched = (hasSearchedValue ?: 0) != 0,
        latestPostFileName = latestPostFileNameValue ?: "",
    )
}

/** The mapper that the repository reads joined groups with. */
object ResourceGroupInfoMapper {
    /**
     * Adds nothing of its own, so the missing-group-id exception from the parser reaches the
     * caller unchanged.
     */
    fun fromCursor(cursor: Cursor): ResourceGroupInfo = parseResourceGroupInfo(cursor)
}
