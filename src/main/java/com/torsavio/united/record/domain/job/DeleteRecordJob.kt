/*
 * Deletes playback records on the server and then locally, as a timed job that reports its outcome
 * through a ResultReceiver. performExecute picks one of two request forms, by record ids or by
 * record ids with file ids. It passes a server call and a local cleanup step to sendResult.
 * sendResult sends an error for a null response, a non-zero error number or a thrown exception. It
 * runs the cleanup step only after a clean response, and that step's return value becomes the
 * success payload.
 */
package com.torsavio.united.record.domain.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.jaldevel.drive.network.base.Response
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.torsavio.united.record.RecordRepository
import com.torsavio.united.record.domain.job.server.deleteByRecordIdFsIdServer
import com.torsavio.united.record.domain.job.server.deleteByRecordIdServer
import com.torsavio.united.record.model.RecentRecordDelete
import com.torsavio.united.record.model.RecentRecordDeleteWithFsIds
import java.io.IOException
import rubik.generate.context.jaldevel_com_synetor_drive_lib_business_share_resource.LibBusinessShareResourceContext

@Tag("DeleteRecordJob")
class DeleteRecordJob(
    private val appContext: Context,
    private val recentRecordDelete: RecentRecordDelete?,
    private val recentRecordDeleteWithFsIds: RecentRecordDeleteWithFsIds?,
    private val commonParameters: CommonParameters,
    private val resultReceiver: ResultReceiver
) : TimedJob("DeleteRecordJob") {

    override fun performExecute() {
        // If both request forms are null, no request is made and resultReceiver is never called.
        if (null != recentRecordDelete) {
            sendResult(
                request = { deleteByRecordIdServer(recentRecordDelete, commonParameters) },
                client = { response ->
                    if (response.isSuccess)
                        RecordRepository().deleteByIds(appContext, recentRecordDelete.opIds)
                    response.isSuccess
                }
            )
        } else if (null != recentRecordDeleteWithFsIds) {
            sendResult(
                request = { deleteByRecordIdFsIdServer(recentRecordDeleteWithFsIds, commonParameters) },
                client = { response ->
                    if (response.isSuccess) {
                        // Slot 0 marks a failed repository delete and slot 1 a failed
                        // share-resource delete. The job fails only when both fail.
                        val deleteErr = booleanArrayOf(false, false)
                        val recordIds = mutableListOf<String>()
                        recentRecordDeleteWithFsIds.opIds2FsIds.forEach {
                            runCatching {
                                // Each entry passes its own opId but the flattened file ids of
                                // every entry. A failure is recorded and the loop moves on to the
                                // next entry.
                                RecordRepository().deleteByFsIds(
                                    appContext, it.opId, recentRecordDeleteWithFsIds!!.opIds2FsIds
                                        .flatMap { data -> data.fsIds })
                            }.onFailure {
                                deleteErr[0] = true
                            }
                            // The opId is collected even when its local delete failed.
                            recordIds += it.opId.toString()
                        }
                        runCatching { LibBusinessShareResourceContext.delResourceVideoPlayRecord(recordIds) }
                            .onFailure {
                                deleteErr[1] = true
                            }
                        if (deleteErr[0] && deleteErr[1])
                            // This exception is caught in sendResult, so resultReceiver gets an
                            // error instead of success even though the server delete succeeded.
                            throw RuntimeException("delete record err")
                    }
                    response.isSuccess
                }
            )
        }
    }

    // Runs the server request and reports its outcome through resultReceiver
    private inline fun sendResult(request: () -> Response?, client: (Response) -> Any?) {
        try {
            val response = request()
            if (response == null) {
                resultReceiver.wrong()
                return
            }
            // A non-zero errorNo is a server failure. The receiver gets the code along with the
            // request id, header and message, and the code is also passed to GlobalMessageSender.
            if (response.errorNo != 0) {
                resultReceiver.serverWrong(
                    response.errorNo,
                    "requestId=" + response.requestId + ",yme=" + response.headerYme + ",errmsg=" +
                        response.errorMsg
                )
                GlobalMessageSender.sendErrorMessage(response.errorNo)
            } else {
                val result = client(response)
                // right() without a payload is used when the cleanup step returns null. Both
                // callers here return the Boolean isSuccess.
                if (result == null) {
                    resultReceiver.right()
                } else {
                    resultReceiver.right(result)
                }
            }
        } catch (exception: Exception) {
            // An IOException is reported as a network failure. Any other exception, including one
            // thrown by the cleanup step, falls to the general error.
            if (exception.e() is IOException) {
                resultReceiver.networkWrong()
            } else {
                resultReceiver.wrong()
            }
        }
    }
}
