/*
 * Fetches the share-resource cycle tags for a country and reports the outcome through a
 * ResultReceiver. performExecute, run by the TimedJob base, calls getResCycleTagsServer and then
 * takes one of four paths: no response, a nonzero server error code, success, or a thrown
 * exception. On success, the comma-separated values of the year and type tags become two Category
 * lists, which are wrapped in a ShareResourceTag.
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
import com.cyviren.compass.shareresource.domain.job.server.getResCycleTagsServer
import com.cyviren.compass.shareresource.model.Category
import com.cyviren.compass.shareresource.model.ShareResourceTag
import java.io.IOException

/**
 * These constants are top-level, so the whole package can see them. YEAR and TYPE are matched
 * against tag types ignoring case, and DELIMITERS splits a tag's value.
 */
const val DELIMITERS = ","
const val TYPE = "type"
const val YEAR = "year"
const val OTHERS = "others"

@Tag("GetResCycleTagsJob")
class GetResCycleTagsJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val country: String,
    private val receiver: ResultReceiver,
) : TimedJob("GetResCycleTagsJob") {
    override fun performExecute() {
        try {
            val response = getResCycleTagsServer(commonParameters, country)
            if (response == null) {
                receiver.wrong()
                return
            }
            if (response.errorNo != 0) {
                receiver.serverWrong(
                    response.errorNo,
                    "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                )
                GlobalMessageSender.sendEmpty(response.errorNo)
            } else {
                // Takes the first tag whose type equals year ignoring case. If the data, the tags
                // list, a matching tag or its value is missing, the result is an empty list.
                val data = response.data?.tags?.find { YEAR.equals(it.type, true) }
                    ?.value?.split(DELIMITERS) ?: emptyList()
                val type = response.data?.tags?.find { TYPE.equals(it.type, true) }
                    ?.value?.split(DELIMITERS) ?: emptyList()
                // The first entry gets an empty value, the last one is grouped under "others"
                val year = data.mapIndexed { index, s -> when (index) {
                    0 -> Category(s, "")
                    data.size - 1 -> Category(s, OTHERS)
                    else -> Category(s, s)
                } }
                // Type values are mapped by the same index rule and become the second list passed
                // to ShareResourceTag.
                val revision = type.mapIndexed { index, s -> when (index) {
                    0 -> Category(s, "")
                    type.size - 1 -> Category(s, OTHERS)
                    else -> Category(s, s)
                } }
                val result = ShareResourceTag(year, revision)
                receiver.right(result)
            }
        } catch (e: Exception) {
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
