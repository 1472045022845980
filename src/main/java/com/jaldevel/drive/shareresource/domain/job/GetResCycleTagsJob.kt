/*
 * Fetches a country's year and type tags from the server and turns them into two category lists
 * for a ResultReceiver. performExecute calls getResCycleTagsServer. A null response goes to wrong
 * and a nonzero errorNo goes to serverWrong. Otherwise the comma-separated values of the year and
 * type tags are split and mapped to Category lists, then sent to right wrapped in a
 * ShareResourceTag. Exceptions thrown during the run are caught and reported as a network failure
 * or a generic failure.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getResCycleTagsServer
import com.jaldevel.drive.shareresource.model.Category
import com.jaldevel.drive.shareresource.model.ShareResourceTag
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

@Tag("GetResCycleTagsJob")
class GetResCycleTagsJob(
    private val context: Context,
    val commonParameters: CommonParameters,
    val country: String,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetResCycleTagsJob") {

    override fun performExecute() {
        try {
            val serverResponse = getResCycleTagsServer(commonParameters, country)
            if (serverResponse == null) {
                receiver.wrong()
            } else if (serverResponse.errorNo != 0) {
                // The receiver gets errorNo and a single string joining requestId, headerYme and
                // errorMsg before NetworkErrorHandler sees the code.
                receiver.serverWrong(
                    serverResponse.errorNo,
                    "requestId=${serverResponse.requestId},yme=${serverResponse.headerYme},errmsg=${serverResponse.errorMsg}"
                )
                NetworkErrorHandler.handleServerError(serverResponse.errorNo)
            } else {
                // Only the first tag whose type equals "year", ignoring case, is used. Missing
                // data, tags, matching tag or value gives an empty list, so no year categories.
                // Example: "2024,2023,older" splits into three strings.
                val yearTags =
                    serverResponse.data?.tags?.firstOrNull { it.type.equals(YEAR, true) }?.value?.split(
                        DELIMITERS
                    )
                        ?: emptyList()
                val typeTags =
                    serverResponse.data?.tags?.firstOrNull { it.type.equals(TYPE, true) }?.value?.split(
                        DELIMITERS
                    ) ?: emptyList()
                // The first entry gets an empty key, the last one is keyed as OTHERS
                val yearCategories = yearTags.mapIndexed { index, s ->
                    Category(
                        s, when {
                            // The index 0 check comes first, so a one-element list gets an empty
                            // key, not OTHERS. Example: 2024,2023,older gives the keys "", "2023"
                            // and "others".
                            index == 0 -> ""
                            index == yearTags.lastIndex -> OTHERS
                            else -> s
                        }
                    )
                }
                // Type tags get the same keying as years, based on their own lastIndex.
                val typeCategories = typeTags.mapIndexed { index, s ->
                    Category(
                        s, when {
                            index == 0 -> ""
                            index == typeTags.lastIndex -> OTHERS
                            else -> s
                        }
                    )
                }
                val data = ShareResourceTag(yearCategories, typeCategories)
                receiver.right(data)
            }
        } catch (e: Exception) {
            // An IOException from e() becomes networkWrong. Any other exception, including one
            // thrown by the server error handling, becomes wrong.
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
