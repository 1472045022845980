/*
 * Declares the two Retrofit endpoints of the feedback service: a multipart image upload and a
 * form-encoded submission of the feedback message.
 */
package com.cyviren.compass.feedback.server

import com.jaldevel.drive.network.base.Response
import com.cyviren.compass.feedback.domain.UploadResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap

internal interface IFeedBackApi {

    @Multipart
    @POST("fileupload")
    fun uploadImage(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>
    ): Call<UploadResponse>

    /**
     * Retrofit leaves out any field whose value is null, such as an absent email.
     */
    @FormUrlEncoded
    @POST("msgcommit")
    fun submitFeedBack(
        @Field("msg") message: String,
        @Field("question_type") questionType: Int,
        @Field("feedback_from") feedbackFrom: String,
        @Field("feedback_email") feedbackEmail: String?,
        @Field("file_ids") fileIds: String?,
        @Field("lang") lang: String?,
        @Field("extra_infos") logId: String?
    ): Call<Response>
}
