/*
 * Holds the blocking network calls used by the feedback job as function values: one uploads a JPEG
 * byte array as a multipart request and the other submits the form. Each builds a new IFeedBackApi
 * from the caller's common parameters under /userfeedback/. Each runs it synchronously with
 * execute() and returns whatever ResponseParser yields. Exceptions thrown by execute() propagate
 * to the caller.
 */
package com.cyviren.compass.feedback.server

import com.jaldevel.drive.kernel.locale.LocaleUtils
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.Response
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.feedback.domain.UploadResponse
import com.cyviren.compass.log.AppLogger
import com.cyviren.compass.network.request.RetrofitApiFactory as ApiFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends two parts. The first is size, the byte count as plain text. The second is the file itself,
 * under a key whose quotes close the part name and append a filename. For example, at 1234 ms the
 * header reads name="FileNode";filename="1234.jpg".
 */
internal val uploadFile: (ByteArray, CommonParameters) -> UploadResponse? =
    { data, commonParameters ->
        val params: MutableMap<String, RequestBody> = mutableMapOf()
        params["size"] = data.size.toString()
            .toRequestBody("text/plain".toMediaTypeOrNull())
        //当前上传系统时间作为jpg图片名，保证唯一性
        val imageMetaData = buildPartName("FileNode", "${System.currentTimeMillis()}.jpg")
        val imageMetaDataBody =
            data.toRequestBody("application/octet-stream".toMediaTypeOrNull())
        params[imageMetaData] = imageMetaDataBody
        val api: IFeedBackApi =
            ApiFactory.create(
                commonParameters,
                "/userfeedback/",
                IFeedBackApi::class.java
            )
        ResponseParser.parse(api.uploadImage(params).execute())
    }

/**
 * The log id travels in the extra_infos field as logId=<id>, and the device language is sent as
 * lang.
 */
internal val submitFeedBack: (
    commonParameters: CommonParameters,
    msg: String,
    questionType: Int,
    feedbackFrom: String,
    feedbackEmail: String?,
    fileIds: String
) -> Response? =
    { commonParameters, msg, questionType, feedbackFrom, feedbackEmail, fileIds ->
        val extraInfo = AppLogger.getLogId().let {
            "logId=$it"
        }
        val api: IFeedBackApi =
            ApiFactory.create(
                commonParameters,
                "/userfeedback/",
                IFeedBackApi::class.java
            )
        val response = api.submitFeedBack(
            msg,
            questionType,
            feedbackFrom,
            feedbackEmail,
            fileIds,
            lang = LocaleUtils.getLanguage(),
            logId = extraInfo
        ).execute()
        ResponseParser.parse(response)
    }

// Multipart part name carrying the file name of the uploaded image
private fun buildPartName(name: String, fileName: String): String =
    "$name\";filename=\"$fileName"
