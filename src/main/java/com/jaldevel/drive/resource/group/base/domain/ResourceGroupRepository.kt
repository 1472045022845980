/*
 * Reads and writes a user's group rows through the content resolver, with every URI built from the
 * uid passed to the constructor. Writes target the resource-group and user-joined-group URIs
 * through operator extensions from the torsavio database library. Reads select columns of both
 * contracts from the V_USER_JOINED_GROUP view. getUserJoinedGroups wraps that read in a
 * CursorLiveData that turns each row into a ResourceGroupInfo.
 */
package com.jaldevel.drive.resource.group.base.domain

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import com.jaldevel.drive.common.database.CursorLiveData
import com.jaldevel.drive.resource.group.base.ContentProvider
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfoMapper
import com.jaldevel.drive.resource.group.base.model.ResourceGroup
import com.jaldevel.drive.resource.group.base.model.ResourceGroupContract
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroup
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroupContract
import com.torsavio.kotlin.database.extension.Disable
import com.torsavio.kotlin.database.extension.delete
import com.torsavio.kotlin.database.extension.notify
import com.torsavio.kotlin.database.extension.select
import com.torsavio.kotlin.database.extension.toCursor
import com.torsavio.kotlin.extension.asSequence
import com.torsavio.kotlin.extension.invoke

class ResourceGroupRepository(private val context: Context, private val uid: String) {
    fun clearUserJoinedGroup(shouldNotify: Boolean) {
        context.contentResolver {
            -UserJoinedGroupContract.userJoinedGroupUri(uid).notify(
                if (shouldNotify) {
                    Disable.EMPTY
                } else Disable.ALL
            )
        }
    }

    fun deleteUserJoinedGroup(deleteJoinedGroup: UserJoinedGroup) {
        context.contentResolver {
            // The URI is scoped to the repository's uid, but the bound values come from the
            // argument, so the row removed is the one matching both deleteJoinedGroup.uid and
            // deleteJoinedGroup.groupId.
            UserJoinedGroupContract.userJoinedGroupUri(uid).delete(
                context
            ).where(
                "${UserJoinedGroupContract.UID} = ? AND ${UserJoinedGroupContract.GROUP_ID} = ?"
            ).values(
                deleteJoinedGroup.uid, deleteJoinedGroup.groupId
            )
        }
    }

    /**
     * The first lambda maps every cursor row through ResourceGroupInfoMapper into a list; the
     * second supplies the cursor from queryUserJoinedGroups for the same queryUid.
     */
    fun getUserJoinedGroups(queryUid: String): CursorLiveData<List<ResourceGroupInfo>> =
        CursorLiveData({ cursor ->
            cursor.asSequence().map { cursor ->
                ResourceGroupInfoMapper.fromCursor(cursor)
            }.toList()
        }) { queryUserJoinedGroups(queryUid) }

    fun insertResourceGroups(
        groups: List<ResourceGroup>,
        shouldNotify: Boolean = true
    ) {
        context.contentResolver {
            // Each group becomes one ContentValues, added to the URI with the + operator, after
            // the notify setting is applied.
            ResourceGroupContract.resourceGroupUri(uid).notify(
                if (shouldNotify) Disable.EMPTY else Disable.ALL
            ) + groups.map { group -> group.toContentValues() }
        }
    }

    /**
     * Unlike insertResourceGroups, this passes no notify setting.
     */
    fun insertUserJoinedGroups(joinedGroups: List<UserJoinedGroup>) {
        context.contentResolver {
            UserJoinedGroupContract.userJoinedGroupUri(uid) +
                joinedGroups.map { group -> group.toContentValues() }
        }
    }

    /**
     * The view is scoped to the repository's uid, while the row filter uses queryUid, so the two
     * can differ.
     */
    fun queryUserJoinedGroups(queryUid: String): Cursor? {
        return ContentProvider.V_USER_JOINED_GROUP(uid).select(
            UserJoinedGroupContract.UID,
            UserJoinedGroupContract.GROUP_ID,
            UserJoinedGroupContract.JOIN_STATUS,
            UserJoinedGroupContract.JOIN_TIME,
            ResourceGroupContract.GROUP_NAME,
            ResourceGroupContract.GROUP_ICON,
            ResourceGroupContract.MEMBER_COUNT,
            ResourceGroupContract.DESC,
            ResourceGroupContract.IS_OPEN,
            ResourceGroupContract.CATEGORY,
            ResourceGroupContract.IS_UNREAD,
            ResourceGroupContract.TAG_URL,
            ResourceGroupContract.FILE_CNT,
            ResourceGroupContract.HAS_SEARCHED,
            ResourceGroupContract.LATEST_POST_FILE_NAME
        ).singleWhere("${UserJoinedGroupContract.UID} = ${DatabaseUtils.sqlEscapeString(queryUid)}")
            .desc(UserJoinedGroupContract.JOIN_TIME)
            .toCursor(context)
    }
}
