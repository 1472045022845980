package com.torsavio.united.international.ads.network

/**
 * What every answer of the ad servers carries: error number and message, request id, and the
 * "yme" response header that the HTTP client copies in after the call.
 */
abstract class BaseResponse {
    abstract val errorNo: Int
    abstract val requestId: String
    abstract val errorMsg: String
    abstract val isSuccess: Boolean
    abstract var headerYme: String
}
