package com.jaldevel.drive.network.base

/**
 * Turns a finished Retrofit call into its parsed body. An HTTP error or an empty body gives null;
 * a [BaseResponse] body gets the "yme" response header. The server's own error number stays in
 * the body, for the caller to read with [BaseResponse.isSuccess] and [BaseResponse.getErrorNo].
 */
object ResponseParser {

    private const val HEADER_YME = "yme"

    @Volatile
    private var apiFactory: IApiFactory? = null

    /** The factory that builds every request's client, set once at start. */
    @JvmStatic
    fun setFactory(factory: IApiFactory) {
        apiFactory = factory
    }

    @JvmStatic
    fun getFactory(): IApiFactory =
        apiFactory ?: throw IllegalStateException("ResponseParser.setFactory was not called")

    @JvmStatic
    fun <T> parse(response: retrofit2.Response<T>?): T? {
        if (response == null || !response.isSuccessful) {
            return null
        }
        val body = response.body() ?: return null
        if (body is BaseResponse) {
            body.headerYme = response.headers()[HEADER_YME] ?: ""
        }
        return body
    }

    @JvmStatic
    fun <T> request(response: retrofit2.Response<T>?): T? = parse(response)
}

/** The factory given to [ResponseParser.setFactory]. */
val apiFactory: IApiFactory
    get() = ResponseParser.getFactory()

fun <T> retrofit2.Response<T>.parse(): T? = ResponseParser.parse(this)

@JvmName("parseResponseOf")
fun <T> retrofit2.Response<T>.parseResponse(): T? = ResponseParser.parse(this)

fun <T> parseResponse(response: retrofit2.Response<T>?): T? = ResponseParser.parse(response)
