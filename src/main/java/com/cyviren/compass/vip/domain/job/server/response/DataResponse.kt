/*
 * Generic Gson-mapped server reply that pairs a data payload with an error code, request id and
 * message, exposing them through the BaseResponse overrides, where error code 0 means success and
 * absent text becomes an empty string.
 */
package com.cyviren.compass.vip.domain.job.server.response

import com.jaldevel.drive.network.base.BaseResponse
import com.google.gson.annotations.SerializedName

open class DataResponse<T> : BaseResponse() {

    @SerializedName("error_code")
    private var errorCode: Int = 0

    @SerializedName("request_id")
    private var requestId: String? = null

    @SerializedName("error_msg")
    private var errorMsg: String? = null

    @SerializedName("data")
    var data: T? = null
        private set

    /**
     * Changed only through setHeaderYme.
     */
    private var yme: String = ""

    override fun getErrorMsg(): String = errorMsg ?: ""

    override fun getErrorNo(): Int = errorCode

    override fun getHeaderYme(): String = yme

    override fun getRequestId(): String = requestId ?: ""

    override fun isSuccess(): Boolean = errorCode == 0

    override fun setHeaderYme(headerYme: String) {
        yme = headerYme
    }
}
