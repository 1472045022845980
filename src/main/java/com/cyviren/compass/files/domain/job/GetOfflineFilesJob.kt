/*
 * Runs getOfflineFilesFromLocal for one parent folder. It sends the receiver the folder paired
 * with the resulting list, which may hold nulls, so the caller can tell which folder the answer
 * belongs to. Any exception sends the failure callback instead.
 */
package com.cyviren.compass.files.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.files.domain.job.server.getOfflineFilesFromLocal

@Tag("GetOfflineFilesJob")
class GetOfflineFilesJob(

    private val context: Context,

    private val parentFile: CloudFile,

    private val receiver: ResultReceiver) : TimedJob("GetOfflineFilesJob") {

    override fun performExecute() {
        try {
            val result: Pair<CloudFile, List<CloudFile?>> = Pair(
                parentFile,
                getOfflineFilesFromLocal().invoke(context, parentFile))
            right(receiver, result)

        } catch (e: Exception) {
            wrong(receiver)
        }
    }
}
