/*
 * Requests the serial list of a share for a given uk and path, signed with a hash over the share
 * id, uk, signing key and current time. It always asks for the first page, with maxCount as the
 * page size when that is positive and 2000 otherwise. The timestamp and signature are built before
 * the try block, so only the request and the reporting are covered by the catch. Outcomes reach
 * the ResultReceiver: wrong() on a null response, serverWrong() plus NetworkErrorHandler on a
 * non-zero errorNo, and right(response) otherwise.
 */
package com.jaldevel.drive.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.AppConstants
import com.jaldevel.drive.kernel.architecture.job.ArchitectureJob
import com.jaldevel.drive.kernel.util.encode.EncodeUtil
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.NetworkErrorHandler
import com.jaldevel.drive.shareresource.domain.job.server.getSerialListServer
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import java.io.IOException

/**
 * Page size used when maxCount is null, zero or negative.
 */
private const val DEFAULT_PAGE_SIZE = 2000

/**
 * Only this page is ever requested, so anything beyond the page size is not fetched.
 */
private const val FIRST_PAGE = 1

@Tag("GetSerialListJob")
internal class GetSerialListJob(
    private val context: Context,
    private val commonParameters: CommonParameters,
    private val shareId: Long,
    private val maxCount: Int? = null,
    private val uk: Long,
    private val path: String,
    private val receiver: ResultReceiver
) : ArchitectureJob("GetSerialListJob") {

    override fun performExecute() {
        // The time in whole seconds; the same value is hashed into sign and also sent as a string,
        // so both carry the same time.
        val timeStamp = System.currentTimeMillis() / 1000
        // For shareId 12 and uk 34 the hashed text is "12_34_" followed by the signing key, an
        // underscore and the seconds value.
        val sign = EncodeUtil.hash("${shareId}_${uk}_${AppConstants.signKey}_$timeStamp")
        try {
            val response = getSerialListServer(
                commonParameters,
                FIRST_PAGE,
                if (maxCount == null || maxCount <= 0) {
                    DEFAULT_PAGE_SIZE
                } else {
                    maxCount
                },
                shareId.toString(),
                uk.toString(),
                path,
                sign,
                timeStamp.toString()
            )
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
                receiver.right(response)
            }
        } catch (e: Exception) {
            // An IOException from e.e() is reported through networkWrong(); any other exception is
            // reported through wrong().
            if (e.e() is IOException) {
                receiver.networkWrong()
            } else {
                receiver.wrong()
            }
        }
    }
}
