/*
 * Fetches one page of a group's posts from the server, starting at lastPostTime and capped at
 * pageSize, and reports the outcome through the ResultReceiver. performExecute casts the server
 * result and takes one of three paths. A null result gives wrong. A non-zero errorNo gives
 * serverWrong and is also passed to GlobalMessageSender. Success stores the posts locally before
 * handing the whole response to right. Exceptions raised anywhere on that path, including during
 * storage, become networkWrong or wrong.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupPostRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.getGroupPostList
import com.jaldevel.drive.resource.group.base.domain.job.server.response.GroupPostResponse
import com.jaldevel.drive.resource.group.base.domain.job.server.response.ResourceGroupPostInfo
import com.jaldevel.drive.resource.group.base.domain.job.server.response.toResourceGroupPost
import com.jaldevel.drive.resource.group.base.domain.job.server.response.toUserGroupPost
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.torsavio.united.core.util.collection.mapBoth
import java.io.IOException

@Tag("GetGroupPostListJob")
class GetGroupPostListJob(
    private val context: Context,
    private val groupId: String,
    private val lastPostTime: Long,
    private val pageSize: Int,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetGroupPostListJob") {

    override fun performExecute() {
        val receiver: ResultReceiver = this.receiver
        try {
            // If the call returns some other type, the cast throws ClassCastException, which lands
            // in the catch below and is reported as wrong.
            val resourceResponse: GroupPostResponse? = getGroupPostList().invoke(
                groupId, lastPostTime, pageSize,
                commonParameters
            ) as GroupPostResponse?
            if (resourceResponse == null) {
                receiver.wrong()
                return
            }
            // Zero is the only success code. Any other value, such as 5, is sent with a diagnostic
            // string shaped like requestId=…,yme=…,errmsg=… and also passed to
            // GlobalMessageSender.
            if (resourceResponse.errorNo != 0) {
                receiver.serverWrong(
                    resourceResponse.errorNo,
                    "requestId=" + resourceResponse.requestId + ",yme=" + resourceResponse.headerYme + ",errmsg="
                            + resourceResponse.errorMsg,
                )
                GlobalMessageSender.sendEmpty(resourceResponse.errorNo)
                return
            }

            // A missing data block or list skips storage but still reports success. Because posts
            // are written before right is called, a storage exception goes to the catch and no
            // success is sent.
            resourceResponse.data?.list?.let { saveGroupPostList(it) }

            receiver.right(resourceResponse)
            return
        } catch (e: Exception) {
            // Testing the value of e(e) against IOException separates network failures from every
            // other exception.
            if (e(e) is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

    // Each post is stored twice: as a shared group post and as the current user's post.
    private fun saveGroupPostList(list: List<ResourceGroupPostInfo>) {
        // A new repository is built on each save for the uid from commonParameters, the same uid
        // given to the user copies.
        val repository = ResourceGroupPostRepository(commonParameters.uid)

        // mapBoth yields a pair whose first holds the shared group-post copies and whose second
        // holds the per-user copies; both are inserted with the same context.
        list.mapBoth(
            { post -> post.toResourceGroupPost() },
            { post -> post.toUserGroupPost(commonParameters.uid) }
        ).apply {
            repository.insertResourceGroupPosts(context, this.first)
            repository.insertUserGroupPosts(context, this.second)
        }
    }
}
