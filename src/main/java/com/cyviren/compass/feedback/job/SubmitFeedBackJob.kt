/*
 * Runs a feedback submission as a timed job. It checks connectivity, then uploads each selected
 * photo one at a time to get a server file id. It then posts the message, question type, source,
 * optional email and a JSON array of those ids. Each outcome is reported through the
 * ResultReceiver by one of right, wrong, serverWrong or networkWrong.
 */
package com.cyviren.compass.feedback.job

import android.content.Context
import android.os.ResultReceiver
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.kernel.architecture.job.TimedJob
import com.jaldevel.drive.kernel.util.readCompressedBytes
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.GlobalMessageSender
import com.google.gson.Gson
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.e
import com.torsavio.kotlin.service.extension.networkWrong
import com.torsavio.kotlin.service.extension.right
import com.torsavio.kotlin.service.extension.serverWrong
import com.torsavio.kotlin.service.extension.wrong
import com.cyviren.compass.feedback.domain.SelectPhoto
import com.cyviren.compass.feedback.server.submitFeedBack
import com.cyviren.compass.feedback.server.uploadFile
import java.io.IOException

@Tag("SubmitFeedBackJob")
internal class SubmitFeedBackJob(
    private val context: Context,
    private val msg: String,
    private val questionType: Int,
    private val feedbackFrom: String,
    private val feedbackEmail: String?,
    private val selectPhotos: ArrayList<SelectPhoto>,
    private val commonParameters: CommonParameters,
    private val receiver: ResultReceiver
) : TimedJob("SubmitFeedBackJob") {
    /**
     * Uploads and the submission are blocking calls made in sequence. Any photo failure returns
     * before anything is submitted, so the server never receives a partial list of file ids.
     */
    override fun performExecute() {
        "SubmitFeedbackJob performExecute".e()
        // Slot i holds the file id of photo i. With no photos the array stays empty and is sent as
        // [].
        val fileIds = IntArray(selectPhotos.size)
        if (!NetworkUtils.isNetworkAvailable(context)) {
            receiver.networkWrong()
            return
        }
        // The return statements inside these lambdas leave performExecute itself, because
        // forEachIndexed and let are inline. A missing uri, unreadable bytes or a thrown upload
        // error (swallowed by runCatching) all end in wrong(), not networkWrong().
        selectPhotos.forEachIndexed { index, selectPhoto ->
            selectPhoto.photoUri?.let { photoUri ->
                runCatching { photoUri.readCompressedBytes(context) }.getOrNull()
                    ?.let { data ->
                        val response =
                            runCatching { uploadFile.invoke(data, commonParameters) }
                                .getOrNull()
                        if (response == null) {
                            receiver.wrong()
                            return
                        } else if (response.isSuccess) {
                            fileIds[index] = response.data.fileId
                        } else {
                            // An unsuccessful upload passes the server's error number and message
                            // on and stops the loop.
                            receiver.serverWrong(response.errorNo, response.errorMsg)
                            return
                        }
                    }
                    ?: receiver.wrong().also {
                        return
                    }
            } ?: receiver.wrong().also {
                return
            }
        }
        try {
            // For uploaded ids 12 and 34 this gives the string [12,34].
            val fileIdsJson = Gson().toJson(fileIds)
            val response = submitFeedBack.invoke(
                commonParameters,
                msg,
                questionType,
                feedbackFrom,
                feedbackEmail,
                fileIdsJson
            )
            when {
                response == null -> receiver.wrong()
                // After the receiver is told, a non-zero error number is also broadcast globally.
                // The request id, yme and message are packed into one string.
                response.errorNo != 0 -> {
                    receiver.serverWrong(
                        response.errorNo,
                        "requestId=${response.requestId},yme=${response.headerYme},errmsg=${response.errorMsg}"
                    )
                    // 处理返回码的全局事件
                    GlobalMessageSender.sendEmpty(response.errorNo)
                }

                else -> response?.also {
                    receiver.right(it)
                } ?: receiver.right()
            }
        } catch (e: Exception) {
            // Only exceptions from the submit step reach here. An IOException is reported as a
            // network failure and any other exception as a generic one.
            when (e.e()) {
                is IOException -> {
                    receiver.networkWrong()
                }

                else -> receiver.wrong()
            }
        }
    }
}
