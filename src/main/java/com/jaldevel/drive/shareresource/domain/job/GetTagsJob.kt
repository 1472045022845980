/*
 * Loads the tag list from the server and reports it on a ResultReceiver as a
 * NewResTagsAggregation. performExecute calls getTagsServer with the common parameters and the
 * fixed argument "2", and rejects a null reply or a nonzero errorNo. It then maps the reply's data
 * into tags through RichResCycleTagMapper and pairs them with the reply's channels.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getTagsServer
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.RichResCycleTagMapper
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetTagsJob")
class GetTagsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetTagsJob") {

    override fun performExecute() {
        val resultReceiver = receiver
        try {
            val response = getTagsServer(commonParameters, "2")
            if (response == null) {
                resultReceiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                NetworkErrorHandler.handleErrorCode(response.errorNo)
                return
            }

            // When the reply carries no data, the aggregation is never built, so a reply with
            // errorNo 0 can still leave this value null.
            val data = response.data?.let {
                NewResTagsAggregation(
                    RichResCycleTagMapper.toTags(it),
                    it.channels
                )
            }
            // A missing payload is still reported as success: the receiver gets right() without an
            // argument. Callers must therefore treat an empty result differently from an error.
            if (data == null) {
                resultReceiver.right()
            } else {
                resultReceiver.right(data)
            }
        } catch (e: Exception) {
            // An IOException from e.e() becomes networkWrong(). Anything else, including an
            // exception thrown while mapping tags, becomes wrong().
            if (e.e() is IOException) {
                resultReceiver.networkWrong()
            } else {
                resultReceiver.wrong()
            }
        }
    }
}
