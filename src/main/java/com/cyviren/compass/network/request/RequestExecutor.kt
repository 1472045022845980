package com.cyviren.compass.network.request

import com.jaldevel.drive.network.base.BaseResponse
import com.jaldevel.drive.network.base.CommonParameters
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * One process-wide client with 60-second connect, read and write timeouts.
 */
private val sharedClient = OkHttpClient.Builder()
    .connectTimeout(60L, TimeUnit.SECONDS)
    .readTimeout(60L, TimeUnit.SECONDS)
    .writeTimeout(60L, TimeUnit.SECONDS)
    .build()

fun getClient() = sharedClient

/** The shared client, for plain requests outside Retrofit. */
@get:JvmName("sharedClient")
val client: OkHttpClient
    get() = sharedClient

/**
 * 使用[RetrofitApiFactory] 创建请求, 失败时按次数重试
 */
fun <T : BaseResponse, K : Any> executeWithRetry(
    commonParameters: CommonParameters,
    path: String,
    clazz: Class<K>,
    isSuccess: (T) -> Boolean,
    retryCount: Int,
    retryIntervalMillSecond: Long,
    requestInternal: (process: K) -> T?
): T? {
    var response: T? = null
    var lastException: Throwable? = null

    // A retryCount of 1 or less makes a single attempt whose exceptions reach the caller.
    if (retryCount > 1) {
        for (i in 0 until retryCount) {
            // Cleared so an attempt that throws does not keep the previous attempt's response.
            response = null
            try {
                // readTimeout 由retryInterceptor控制
                response = requestInternal(RetrofitApiFactory.createApi(commonParameters, path, clazz, i))
            } catch (e: Throwable) {
                lastException = e
            }
            if (response != null && isSuccess(response)) {
                return response
            }

            if (retryIntervalMillSecond > 0) {
                // Blocks the calling thread, also after the last attempt.
                Thread.sleep(retryIntervalMillSecond)
            }
        }

        // If the final attempt gave nothing, the latest exception from any attempt is rethrown;
        // otherwise the last unsuccessful response is returned.
        if (response == null && lastException != null) {
            throw lastException
        }
        return response
    } else {
        response = requestInternal(RetrofitApiFactory.createApi(commonParameters, path, clazz, 0))
        return response
    }
}

/**
 * The request helpers above under the object name and the parameter names that the servers' callers use.
 */
object RequestExecutor {

    @JvmStatic
    fun getClient(): OkHttpClient = sharedClient

    /** Retries [request] up to [retryCount] times, [retryDelayMillis] apart, until [judge] accepts the response. */
    @JvmStatic
    fun <T : BaseResponse, K : Any> executeWithRetry(
        commonParameters: CommonParameters,
        prefix: String,
        apiClass: Class<K>,
        judge: (T) -> Boolean,
        retryCount: Int,
        retryDelayMillis: Long,
        request: (K) -> T?
    ): T? = executeWithRetry(
        commonParameters = commonParameters,
        path = prefix,
        clazz = apiClass,
        isSuccess = judge,
        retryCount = retryCount,
        retryIntervalMillSecond = retryDelayMillis,
        requestInternal = request
    )

    /**
     * Retries [request] up to [maxRetryCount] times, [retryIntervalMs] apart, until [isSuccess] holds.
     * (Its callers name every argument; [path] comes first only to tell this form from the one above.)
     */
    @JvmStatic
    fun <T : BaseResponse, K : Any> executeWithRetry(
        path: String,
        commonParameters: CommonParameters,
        apiClass: Class<K>,
        isSuccess: (T) -> Boolean,
        maxRetryCount: Int,
        retryIntervalMs: Long,
        request: (K) -> T?
    ): T? = executeWithRetry(
        commonParameters = commonParameters,
        path = path,
        clazz = apiClass,
        isSuccess = isSuccess,
        retryCount = maxRetryCount,
        retryIntervalMillSecond = retryIntervalMs,
        requestInternal = request
    )
}
