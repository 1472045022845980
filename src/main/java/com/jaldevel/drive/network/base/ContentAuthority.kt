package com.jaldevel.drive.network.base

import java.io.IOException

/**
 * The parsed body of a call that must have one: an HTTP error or an empty body throws an
 * IOException, like a failed connection does.
 */
object ContentAuthority {

    @JvmStatic
    @Throws(IOException::class)
    fun <T> unwrap(response: retrofit2.Response<T>): T =
        ResponseParser.parse(response)
            ?: throw IOException("HTTP ${response.code()} ${response.message()}: no body for ${response.raw().request.url}")
}

@Throws(IOException::class)
fun <T> retrofit2.Response<T>.unwrap(): T = ContentAuthority.unwrap(this)

@Throws(IOException::class)
fun <T> retrofit2.Response<T>.toNetworkResponse(): T = ContentAuthority.unwrap(this)
