/*
 * Wraps membership endpoints under the "/rest/2.0/membership/" prefix of IApi as function-typed
 * properties that take CommonParameters and return a parsed response or null. Two of them retry
 * through RequestExecutor.executeWithRetry with a judge predicate and a delay. The rest build one
 * service with RetrofitApiFactory and call it once. Every call uses Retrofit's synchronous
 * execute(), which blocks the calling thread.
 */
package com.cyviren.compass.vip.domain.job.server

import com.jaldevel.drive.kernel.architecture.net.P2pTaskInfo
import com.jaldevel.drive.network.base.CommonParameters
import com.jaldevel.drive.network.base.ResponseParser
import com.cyviren.compass.network.request.RequestExecutor
import com.cyviren.compass.network.request.RetrofitApiFactory
import com.cyviren.compass.vip.domain.job.server.response.CreateOrderResponse
import com.cyviren.compass.vip.domain.job.server.response.DataResponse
import com.cyviren.compass.vip.domain.job.server.response.FetchVipInfoResponse
import com.cyviren.compass.vip.domain.job.server.response.GooglePayTokenResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductIdListResponse
import com.cyviren.compass.vip.domain.job.server.response.ProductListResponse
import com.torsavio.kotlin.extension.e
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The judge accepts a response only when memberInfo.isVip equals 1. Null data, a null memberInfo
 * or any other value does not satisfy it. retryCount and a 1,000 ms delay go to executeWithRetry.
 */
internal val fetchVipInfoServer: (
    retryCount: Int,
    commonParameters: CommonParameters
) -> DataResponse<FetchVipInfoResponse>? = { retryCount, commonParameters ->
    RequestExecutor.executeWithRetry(
        commonParameters = commonParameters,
        prefix = "/rest/2.0/membership/",
        apiClass = IApi::class.java,
        judge = { response -> response.data?.memberInfo?.isVip == 1 },
        retryCount = retryCount,
        retryDelayMillis = 1_000L
    ) { retrofitApiService -> ResponseParser.parse(retrofitApiService.fetchVipInfo().execute()) }
}

/**
 * Makes a single attempt with no retry, and passes the four strings to createOrder in the order
 * they arrive.
 */
internal val createOrderServer: (
    serverProductId: String,
    from: String,
    afId: String,
    firebaseId: String,
    commonParameters: CommonParameters
) -> DataResponse<CreateOrderResponse>? = { serverProductId, from, afId, firebaseId, commonParameters ->
    ResponseParser.parse(
        RetrofitApiFactory.create(
            commonParameters,
            "/rest/2.0/membership/",
            IApi::class.java
        ).createOrder(serverProductId, from, afId, firebaseId).execute()
    )
}

/**
 * JvmName renames the property getter because its default name, getProductIdListServer, would
 * clash on the JVM with the function of that name below.
 */
@get:JvmName("getProductIdListServerValue") internal val productIdListServer: (commonParameters: CommonParameters) -> ProductIdListResponse? =
    { commonParameters ->
        ResponseParser.parse(
            RetrofitApiFactory.create(
                commonParameters,
                "/rest/2.0/membership/",
                IApi::class.java
            ).fetchProductIds().execute()
        )
    }

/**
 * Renames the getter for the same reason, to avoid a clash with getProductListServer().
 */
@get:JvmName("getProductListServerValue") internal val productListServer: (commonParameters: CommonParameters) -> ProductListResponse? =
    { commonParameters ->
        ResponseParser.parse(
            RetrofitApiFactory.create(
                commonParameters,
                "/rest/2.0/membership/",
                IApi::class.java
            ).productList().execute()
        )
    }

/**
 * The token array is built once, before the retry call, so every attempt sends the same array.
 * Success is judged by response.isSuccess, with a 5,000 ms delay.
 */
@get:JvmName("getReportGooglePayTokenServerValue") internal val reportGooglePayTokenServer: (
    tokens: List<String>,
    retryCount: Int,
    afId: String,
    firebaseId: String,
    commonParameters: CommonParameters
) -> DataResponse<P2pTaskInfo<GooglePayTokenResponse>>? =
    { tokens, retryCount, afId, firebaseId, commonParameters ->
        val jsonArray = JSONArray()
        // Tokens that are not valid JSON are logged and skipped.
        tokens.forEach { googlePayToken ->
            try {
                // Parsing each token makes the request carry nested objects rather than quoted
                // strings. If every token fails, an empty array is still sent.
                jsonArray.put(JSONObject(googlePayToken))
            } catch (exception: JSONException) {
                e(exception)
            }
        }

        RequestExecutor.executeWithRetry(
            commonParameters = commonParameters,
            prefix = "/rest/2.0/membership/",
            apiClass = IApi::class.java,
            judge = { response -> response.isSuccess },
            retryCount = retryCount,
            retryDelayMillis = 5_000L
        ) { retrofitApiService ->
            ResponseParser.parse(
                retrofitApiService.reportGooglePayToken(jsonArray, afId, firebaseId).execute()
            )
        }
    }

/**
 * Returns the lambda itself rather than a result, so callers still invoke it with their
 * parameters.
 */
internal fun getProductIdListServer() = productIdListServer

internal fun getProductListServer() = productListServer

internal fun getReportGooglePayTokenServer() = reportGooglePayTokenServer
