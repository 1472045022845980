/*
 * Runs as a timed job that requests the serial list for one share and passes the raw response back
 * as the success payload. It signs the request before handing it to GetSerialListJobSender.
 */
package com.cyviren.compass.shareresource.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.config.AppConstants
import com.jaldevel.drive.kernel.util.encode.EncodeUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.torsavio.kotlin.extension.Tag

@Tag("GetSerialListJob")
class GetSerialListJob(
    private val context: Context,
    internal val commonParameters: CommonParameters,
    internal val shareId: Long,
    internal val maxCount: Int? = null,
    internal val uk: Long,
    internal val path: String,
    private val receiver: ResultReceiver
) : TimedJob("GetSerialListJob") {
    override fun performExecute() {
        // The timestamp is in whole seconds, and this one value is used both in the signed string
        // and in the request.
        val timeStamp = System.currentTimeMillis() / 1000
        val sign = EncodeUtils.encode("${shareId}_${uk}_${AppConstants.SIGN_KEY}_${timeStamp}")
        GetSerialListJobSender(receiver, this, sign, timeStamp)({ it })
    }
}
