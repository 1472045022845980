/*
 * Gson-mapped envelope for server replies: it holds a typed data payload, a request id, errno and
 * errmsg, and exposes them through the BaseResponse overrides, with errno 0 meaning success.
 */
package com.cyviren.compass.response

import com.jaldevel.drive.network.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 通用response
 *
 * @param T 数据的类型
 */
open class ApiResponse<T> : BaseResponse() {
    /**
     * 服务器返回的响应数据
     */
    @SerializedName("data")
    var data: T? = null
        private set

    /**
     * 请求ID
     */
    @SerializedName("request_id")
    private var requestId: String? = null

    /**
     * 错误代码
     */
    @SerializedName("errno")
    private var errno = 0

    /**
     * 错误消息
     */
    @SerializedName("errmsg")
    private var errorMsg: String? = null

    override fun getErrorMsg(): String {
        return errorMsg ?: ""
    }

    override fun setHeaderYme(headerYme: String) {
        this.headerYme = headerYme
    }

    private lateinit var headerYme: String

    /**
     * Throws if read before setHeaderYme has been called, because the lateinit field starts unset.
     */
    override fun getHeaderYme(): String {
        return headerYme
    }

    override fun getErrorNo(): Int {
        return errno
    }

    override fun getRequestId(): String {
        return requestId ?: ""
    }

    /**
     * A reply without an errno field keeps the default 0, so it counts as success.
     */
    override fun isSuccess(): Boolean {
        return errno == 0
    }
}
