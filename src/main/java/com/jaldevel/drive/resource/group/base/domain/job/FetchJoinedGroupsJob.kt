/*
 * Fetches the groups the user has joined, optionally filtered by groupIds, and tells a
 * ResultReceiver the outcome. performExecute sends the request and maps a null response, a nonzero
 * errorNo or a thrown exception to failure calls. On success it reports only how many groups came
 * back. When no filter was given, saveJoinedGroups also rewrites the local ResourceGroupRepository
 * for commonParameters.uid with the server's list.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.getJoinedGroups
import com.jaldevel.drive.resource.group.base.domain.job.server.response.JoinedGroupsResponse
import com.jaldevel.drive.resource.group.base.model.ResourceGroup
import com.jaldevel.drive.resource.group.base.model.UserJoinedGroup
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * 获取已加入的群列表
 */
@Tag("FetchJoinedGroupsJob")
class FetchJoinedGroupsJob(
    private val context: Context,
    private val groupIds: String,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("FetchJoinedGroupsJob") {
    override fun performExecute() {
        try {
            val response = getJoinedGroups(
                groupIds,
                commonParameters
            ) ?: return wrong(receiver = receiver)
            // A nonzero errorNo goes both to the receiver, with request details, and to
            // GlobalMessageSender; nothing is saved locally in that case.
            if (response.errorNo != 0) {
                serverWrong(
                    receiver = receiver, errorCode = response.errorNo,
                    informationMsg = "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // The cache is replaced only when groupIds is blank (empty or whitespace), where
                // the response is taken as the full joined list. A filtered request would
                // otherwise wipe groups outside the filter.
                if (groupIds.isBlank()) {
                    saveJoinedGroups(response)
                }
                (response.data?.list?.size ?: 0).let {
                    // The result is a count, not the list: three entries give 3, and a null data
                    // or list gives 0.
                    right(receiver = receiver, result = it)
                }
            }
        } catch (e: Exception) {
            // The exception returned by e() decides the path: IOException means networkWrong,
            // anything else means wrong.
            if (e.e() is IOException) {
                networkWrong(receiver = receiver)
            } else {
                wrong(receiver = receiver)
            }
        }
    }

    /**
     * Runs on the calling thread inside performExecute's try, so a repository exception ends up in
     * the catch and reports a failure even after the server answered.
     */
    private fun saveJoinedGroups(response: JoinedGroupsResponse) {
        ResourceGroupRepository(context, commonParameters.uid).also { repository ->
            val joinedGroups = ArrayList<UserJoinedGroup>()
            val joinedGroupInfos = ArrayList<ResourceGroup>()
            // Each server entry yields two records: a UserJoinedGroup keyed by uid and groupId
            // with the literal 1 and its joinTime, and a ResourceGroup from toResourceGroup.
            response.data?.list?.forEach {
                joinedGroups.add(
                    UserJoinedGroup(
                        commonParameters.uid,
                        it.groupId,
                        1,
                        it.joinTime
                    )
                )
                joinedGroupInfos.add(it.toResourceGroup())
            }
            // Clearing before inserting drops groups the user has left; if the list is null the
            // clear still runs and both inserts get empty lists.
            repository.clearUserJoinedGroup(false)
            repository.insertResourceGroups(joinedGroupInfos)
            repository.insertUserJoinedGroups(joinedGroups)
        }
    }
}
