/*
 * Runs as a timed job that fetches the cycle tag data for one country and reports the outcome
 * through the given ResultReceiver. GetRichResCycleTagsSender handles the request and its errors,
 * and this job only supplies the mapping from a successful response.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.shareresource.model.NewResTagsAggregation
import com.cyviren.compass.shareresource.model.ShareResourceTagParser

@Tag("GetRichResCycleTagsJob")
class GetRichResCycleTagsJob(
    private val context: Context,
    internal val commonParameters: CommonParameters,
    internal val country: String,
    private val receiver: ResultReceiver
) : TimedJob("GetRichResCycleTagsJob") {
    override fun performExecute() {
        // A response with null data maps to null, and the sender then reports a bare success with
        // no payload.
        GetRichResCycleTagsSender(receiver, this)({
            it.data?.let { data ->
                NewResTagsAggregation(
                    ShareResourceTagParser.toShareResourceTag(data),
                    data.labels
                )
            }
        })
    }
}
