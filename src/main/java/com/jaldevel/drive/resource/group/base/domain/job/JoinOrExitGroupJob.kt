/*
 * Joins or leaves a resource group on the server. When the server reports success, it mirrors the
 * change in the local ResourceGroupRepository before answering the ResultReceiver. performExecute
 * picks the operation from isJoinGroup and checks the response for null and nonzero errorNo. It
 * calls saveGroupMembership only if isSuccess is true. The local write happens before
 * receiver.right, so an exception thrown by the write is caught and reported through the same
 * failure path as a network call, and no success reply is sent.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.getJoinOrExitGroup
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupInfo
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroup
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("JoinGroupJob")
class JoinOrExitGroupJob(
    private val context: Context,
    private val groupInfo: ResourceGroupInfo,
    private val isJoinGroup: Boolean,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob(
    "JoinGroupJob"
) {
    override fun performExecute() {
        try {
            // isJoinGroup true sends the operation string add, false sends cancel.
            val operation = if (isJoinGroup) "add" else "cancel"
            val response = getJoinOrExitGroup()(
                groupInfo.groupId,
                operation,
                commonParameters
            )
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId}," +
                            "yme=${response.headerYme}," +
                            "errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            if (response.isSuccess) {
                saveGroupMembership()
            }
            // The receiver gets isSuccess itself. A response with errorNo 0 but isSuccess false is
            // therefore reported through right carrying false, with no local change.
            receiver.right(response.isSuccess)
        } catch (exception: Exception) {
            val errorCause = exception.e()
            if (errorCause is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

    // Mirrors the joined or left group in the local store
    private fun saveGroupMembership() {
        // The repository is scoped to commonParameters.uid, so membership is recorded for the user
        // who made the request.
        val uid = commonParameters.uid
        val groupRepository = ResourceGroupRepository(context, uid)
        if (isJoinGroup) {
            // Joining first stores the group record converted from groupInfo, with false as the
            // second argument. It then stores the membership row with 1 and the current time in
            // milliseconds.
            groupRepository.insertResourceGroups(listOf(groupInfo.toResourceGroup()), false)
            val userJoinedGroup = UserJoinedGroup(uid, groupInfo.groupId, 1, System.currentTimeMillis())
            groupRepository.insertUserJoinedGroups(listOf(userJoinedGroup))
        } else {
            // Leaving builds a row from uid and group id only and deletes it; the group record
            // stored on join is left in place.
            val userJoinedGroup = UserJoinedGroup(uid, groupInfo.groupId)
            groupRepository.deleteUserJoinedGroup(userJoinedGroup)
        }
    }
}
