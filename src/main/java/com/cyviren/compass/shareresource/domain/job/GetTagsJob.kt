/*
 * Fetches share-resource tags from the server in a timed job and reports the outcome through the
 * given ResultReceiver. A null response becomes a generic failure. A non-zero errorNo becomes a
 * server failure that is also broadcast via GlobalMessageSender. A successful payload is wrapped
 * as a NewResTagsAggregation of the parsed tags plus the channel list. Exceptions are logged and
 * split into network failures for IOException and generic failures for anything else.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.shareresource.domain.job.server.getTagsServer
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceTagParser
import java.io.IOException

@Tag("GetTagsJob")
class GetTagsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("GetTagsJob") {
    override fun performExecute() {
        try {
            val resp = getTagsServer(
                commonParameters,
                "2"
            )
            if (resp == null) {
                receiver.wrong()
            } else {
                // Any non-zero errorNo is a server failure; the request id, header value and
                // message are joined into the detail text so the failing call can be traced.
                if (resp.errorNo != 0) {
                    receiver.serverWrong(
                        resp.errorNo,
                        "requestId=${resp.requestId},yme=${resp.headerYme},errmsg=${resp.errorMsg}")
                    GlobalMessageSender.sendEmpty(resp.errorNo)
                } else {
                    val data = resp.data?.let { data ->
                        NewResTagsAggregation(ShareResourceTagParser.toShareResourceTag(data), data.channels)
                    }
                    // Null data on a successful response is not a failure: the receiver still gets
                    // right(), just with no payload.
                    data?.let { receiver.right(it) } ?: receiver.right()
                }
            }
        } catch (t: Exception) {
            t.e()
            if (t is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
