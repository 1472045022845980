/*
 * Fetches the rich resource cycle tags for one country in a single request and passes the outcome
 * to the ResultReceiver. A null response is reported through wrong(). A non-zero errorNo goes to
 * serverWrong() with the request id, header and message, and then to NetworkErrorHandler.
 * Otherwise the data is turned into a NewResTagsAggregation before right() is called.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getRichResCycleTagsServer
import com.jaldevel.drive.shareresource.model.NewResTagsAggregation
import com.jaldevel.drive.shareresource.model.RichResCycleTagMapper
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetRichResCycleTagsJob")
internal class GetRichResCycleTagsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val country: String,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetRichResCycleTagsJob") {

    override fun performExecute() {
        try {
            val response = getRichResCycleTagsServer(commonParameters, country)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                // let the shared handler react to the server error code
                NetworkErrorHandler.handleServerError(response.errorNo)
            } else {
                // When data is null the result stays null; otherwise the tags go through
                // RichResCycleTagMapper while the labels are passed on as they came.
                val result = response.data?.let { tagData ->
                    NewResTagsAggregation(
                        RichResCycleTagMapper.mapTags(tagData),
                        tagData.labels
                    )
                }
                // A success without data still calls right(), but with no payload, so the receiver
                // can tell an empty answer from a filled one.
                if (result == null) {
                    receiver.right()
                } else {
                    receiver.right(result)
                }
            }
        } catch (e: Exception) {
            // Only an IOException from e.e() counts as a network failure; every other exception,
            // including one thrown while mapping, is reported through wrong().
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }

}
