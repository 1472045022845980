package com.jaldevel.drive.feedback.server

import com.jaldevel.drive.feedback.domain.UploadResponse
import com.jaldevel.drive.network.base.Response
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

/**
 * Feedback服务器接口.
 */
interface IFeedBackApi {

    /** 问题反馈. */
    @FormUrlEncoded
    @POST("msgcommit")
    fun submitFeedback(@Field("msg") msg: String,
                       @Field("question_type") questionType: Int,
                       @Field("feedback_from") feedbackFrom: String,
                       @Field("feedback_email") feedbackEmail: String,
                       @Field("file_ids") fileIds: String,
                       @Field("lang") lang: String,
                       @Field("extra_infos") extraInfos: String): Call<Response>

    /** 文件上传. */
    @Multipart
    @POST("fileupload")
    fun uploadFile(@PartMap requestMap: Map<String, @JvmSuppressWildcards RequestBody>): Call<UploadResponse>
}
