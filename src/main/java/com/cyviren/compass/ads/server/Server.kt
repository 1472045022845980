/*
 * Exposes the two ad requests as function values that take CommonParameters and return a parsed
 * ApiResponse or null. Each one builds an IApi through its factory with its own base path and runs
 * the call synchronously with execute, so it blocks the calling thread.
 */
package com.cyviren.compass.ads.server

import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.parseResponse
import com.cyviren.compass.ads.respone.AdConfigResponse
import com.cyviren.compass.ads.respone.DownloadRewardResponse
import com.cyviren.compass.network.request.RequestExecutor
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.response.ApiResponse

/**
 * JvmName renames the property getter so it does not clash on the JVM with the getAdConfigRequest
 * function below.
 */
@get:JvmName("getAdConfigRequestValue") val adConfigRequest: (CommonParameters) -> ApiResponse<AdConfigResponse>? = { commonParameters ->
    RetrofitApiFactory.instance.create(
        commonParameters,
        "/api/ad/",
        IApi::class.java
    ).getAdConfig().execute().parseResponse() as ApiResponse<AdConfigResponse>?
}

/**
 * Hands RequestExecutor a success check, a retry count of 5 and a 2000 ms interval between tries.
 */
@get:JvmName("getConsumeDownloadRewardRequestValue") val consumeDownloadRewardRequest: (CommonParameters) -> ApiResponse<DownloadRewardResponse>? = { commonParameters ->
    RequestExecutor.executeWithRetry(
        commonParameters = commonParameters,
        path = "/api/privilege/",
        apiClass = IApi::class.java,
        isSuccess = { it.isSuccess() },
        maxRetryCount = 5,
        retryIntervalMs = 2000L,
    ) {
        // consume is called with its default ptype.
        it.consume().execute().run {
            parseResponse() as ApiResponse<DownloadRewardResponse>?
        }
    }
}

/**
 * Plain accessors for the two lambdas.
 */
fun getAdConfigRequest() = adConfigRequest

fun getConsumeDownloadRewardRequest() = consumeDownloadRewardRequest
