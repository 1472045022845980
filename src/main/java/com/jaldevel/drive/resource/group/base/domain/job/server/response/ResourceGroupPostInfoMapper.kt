/*
 * Reads a post row from a Cursor into ResourceGroupPostInfo, then splits that info into two stored
 * models. ResourceGroupPost carries the shared post data. UserGroupPost carries one user's like
 * flag for the post. Post id and group id are required, while the other columns default when they
 * are absent or unreadable. ResourceGroupPostInfoMapper.fromCursor forwards to the parser, which
 * reads the cursor's current row.
 */
package com.jaldevel.drive.resource.group.base.domain.job.server.response

import android.database.Cursor
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPost
import com.jaldevel.drive.resource.group.base.model.ResourceGroupPostContract
import com.jaldevel.drive.resource.group.base.model.UserGroupPost
import com.jaldevel.drive.resource.group.base.model.UserGroupPostContract

/**
 * 反序列化
 */
fun parseResourceGroupPostInfo(cursor: Cursor): ResourceGroupPostInfo {
    val postIdIndex = cursor.getColumnIndex(ResourceGroupPostContract.POST_ID.toString())
    // Post id is required; a missing column throws instead of defaulting.
    if (postIdIndex < 0) {
        throw IllegalArgumentException("can not find index ${ResourceGroupPostContract.POST_ID}")
    }
    // No try here; a null from getString fails the non-null String assignment.
    val postId: String = cursor.getString(postIdIndex)

    val postUnameIndex = cursor.getColumnIndex(ResourceGroupPostContract.UNAME.toString())
    val postUname = if (postUnameIndex < 0) {
        null
    } else {
        // Optional text: a missing column or a failed read gives null, which later becomes "".
        try { cursor.getString(postUnameIndex) } catch (e: Exception) { null }
    }

    val postHeadUrlIndex = cursor.getColumnIndex(ResourceGroupPostContract.HEAD_URL.toString())
    val postHeadUrl = if (postHeadUrlIndex < 0) {
        null
    } else {
        try { cursor.getString(postHeadUrlIndex) } catch (e: Exception) { null }
    }

    val postGroupIdIndex = cursor.getColumnIndex(ResourceGroupPostContract.GROUP_ID.toString())
    // Group id is the second required column and fails the same way when absent.
    if (postGroupIdIndex < 0) {
        throw IllegalArgumentException("can not find index ${ResourceGroupPostContract.GROUP_ID}")
    }
    val postGroupId: String = cursor.getString(postGroupIdIndex)

    val postContentIndex = cursor.getColumnIndex(ResourceGroupPostContract.CONTENT.toString())
    val postContent = if (postContentIndex < 0) {
        null
    } else {
        try { cursor.getString(postContentIndex) } catch (e: Exception) { null }
    }

    val postCreateTimeIndex = cursor.getColumnIndex(ResourceGroupPostContract.CREATE_TIME.toString())
    val postCreateTime = if (postCreateTimeIndex < 0) {
        null
    } else {
        // Times are parsed as Long; an empty string is null before parsing, and non-numeric text
        // is caught, so both end as 0L.
        try { cursor.getString(postCreateTimeIndex)?.takeIf { it.isNotEmpty() }?.toLong() }
        catch (e: Exception) { null }
    }

    val postUpdateTimeIndex = cursor.getColumnIndex(ResourceGroupPostContract.UPDATE_TIME.toString())
    val postUpdateTime = if (postUpdateTimeIndex < 0) {
        null
    } else {
        try { cursor.getString(postUpdateTimeIndex)?.takeIf { it.isNotEmpty() }?.toLong() }
        catch (e: Exception) { null }
    }

    val postViewIndex = cursor.getColumnIndex(ResourceGroupPostContract.POST_VIEWS.toString())
    val postViews = if (postViewIndex < 0) {
        null
    } else {
        // Views and likes use the same Long parse, so "" or "abc" yields 0L and a missing column
        // does too.
        try { cursor.getString(postViewIndex)?.takeIf { it.isNotEmpty() }?.toLong() }
        catch (e: Exception) { null }
    }

    val postLikeNumberIndex = cursor.getColumnIndex(ResourceGroupPostContract.LIKE_NUMBER.toString())
    val postLikeNumber = if (postLikeNumberIndex < 0) {
        null
    } else {
        try { cursor.getString(postLikeNumberIndex)?.takeIf { it.isNotEmpty() }?.toLong() }
        catch (e: Exception) { null }
    }

    // IS_LIKED comes from the user-post contract rather than the post contract, so it is present
    // only when the query includes that user data.
    val isLikedIndex = cursor.getColumnIndex(UserGroupPostContract.IS_LIKED.toString())
    val isLiked = if (isLikedIndex < 0) {
        null
    } else {
        try { cursor.getString(isLikedIndex)?.takeIf { it.isNotEmpty() }?.toInt() }
        catch (e: Exception) { null }
    }

    // The unnamed null fills the parameter position right after updateTime; isLiked is true for
    // any nonzero value and false when missing.
    return ResourceGroupPostInfo(
        postId = postId,
        uname = postUname ?: "",
        headUrl = postHeadUrl ?: "",
        groupId = postGroupId,
        content = postContent ?: "",
        createTime = postCreateTime ?: 0L,
        updateTime = postUpdateTime ?: 0L,
        null,
        views = postViews ?: 0L,
        likes = postLikeNumber ?: 0L,
        isLiked = (isLiked ?: 0) != 0,
    )
}

/**
 * 将一条资源组消息服务端信息转为 [ResourceGroupPost] 并返回
 */
fun ResourceGroupPostInfo.toResourceGroupPost(): ResourceGroupPost {
    // Copies the named post fields but not isLiked, which is kept apart in UserGroupPost by
    // toUserGroupPost.
    return ResourceGroupPost(
        postId = postId,
        uname = uname,
        headUrl = headUrl,
        groupId = groupId,
        content = content,
        createTime = createTime,
        updateTime = updateTime,
        views = views,
        likes = likes,
    )
}

/**
 * Pairs the given uid with this post's postId, groupId and like flag, so the like state is stored
 * per user, apart from the post itself.
 */
fun ResourceGroupPostInfo.toUserGroupPost(uid: String): UserGroupPost {
    return UserGroupPost(
        uid = uid,
        postId = postId,
        groupId = groupId,
        isLiked = isLiked,
    )
}

/** The mapper that the repository reads posts with. */
object ResourceGroupPostInfoMapper {
    /**
     * Only forwards, so callers see the parser's exceptions for a missing post or group id column.
     */
    fun fromCursor(cursor: Cursor): ResourceGroupPostInfo = parseResourceGroupPostInfo(cursor)
}
