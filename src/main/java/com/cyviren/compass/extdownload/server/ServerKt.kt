/*
 * Two function values build an IApi service against the host from FeHostConfig on every call. Each
 * runs its request with execute, which blocks the calling thread and returns the raw response.
 * Download passes the URL through, and upload sends the multipart parts.
 */
@file:JvmName("ServerKt")

package com.cyviren.compass.extdownload.server

import com.cyviren.compass.business.paths.FeHostConfig
import com.cyviren.compass.network.request.RetrofitApiFactory
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response

val downloadServer: (String) -> Response<ResponseBody> = { url ->
    RetrofitApiFactory.createService(
        FeHostConfig.getHost(),
        IApi::class.java
    ).downloadFile(url).execute()
}

val uploadServer: (url: String, fileName: String, uploadFiles: MutableList<MultipartBody.Part>) -> Response<ResponseBody> = { url, _, uploadFiles ->
    RetrofitApiFactory.createService(
        FeHostConfig.getHost(),
        IApi::class.java
    ).uploadFile(url, uploadFiles).execute()
}
