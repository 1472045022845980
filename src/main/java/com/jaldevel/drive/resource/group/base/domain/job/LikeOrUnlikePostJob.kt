/*
 * Likes or unlikes a post in a group on the server. On success, it updates the stored like status
 * for that user and post before replying through a ResultReceiver. performExecute sends isLike as
 * 1 or 0 and treats null responses and nonzero errorNo as failures. Exceptions become network or
 * general failures depending on whether e() yields an IOException. The reply is the server's
 * isSuccess flag, and the local store changes only when that flag is true.
 */
package com.jaldevel.drive.resource.group.base.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.resource.group.base.domain.ResourceGroupPostRepository
import com.jaldevel.drive.resource.group.base.domain.job.server.getLikeOrUnlikePost
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("LikeOrUnlikePostJob")
class LikeOrUnlikePostJob(
    private val context: Context,
    private val groupId: String,
    private val postId: String,
    private val isLike: Boolean,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob(
    "LikeOrUnlikePostJob"
) {
    override fun performExecute() {
        try {
            val response = getLikeOrUnlikePost()(
                groupId,
                postId,
                if (isLike) 1 else 0,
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
                // The error number is passed to GlobalMessageSender.sendEmpty after the receiver
                // is told, and the method returns without touching the local store.
                GlobalMessageSender.sendEmpty(response.errorNo)
                return
            }
            if (response.isSuccess) {
                // A new repository is built for each call for the requesting uid. The same uid,
                // the context and the post's ids are passed into the update with isLike.
                val groupPostRepository = ResourceGroupPostRepository(commonParameters.uid)
                groupPostRepository.updateUserGroupPostLikeStatus(
                    context,
                    commonParameters.uid,
                    groupId,
                    postId,
                    isLike
                )
            }
            // Sent even when isSuccess is false, in which case the stored like status stays as it
            // was. If the local update throws, this line is skipped and the catch reports a
            // failure instead.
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
}
