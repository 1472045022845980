/*
 * Callback contract through which the sniffer reports script click events, warning results, status
 * results and errors carrying a numeric code and a description.
 */
package com.jaldevel.drive.sniffer

import com.jaldevel.drive.sniffer.js.media.JsClickApiModel
import com.jaldevel.drive.sniffer.js.media.JsSnifferApiResult
import com.jaldevel.drive.sniffer.js.media.JsSnifferWarnApiModel

/**
 *  日志打印事件回调
 */
interface ISnifferLogListener {

    fun onJsEventReceived(apiResult: JsClickApiModel)

    fun onJsResultReceived(apiResult: JsSnifferWarnApiModel)

    /**
     * @param code - 错误码
     * @param desc - 错误描述
     */
    fun onJsErrorReceived(code: Int, desc: String)

    fun onJsStatusReceived(apiResult: JsSnifferApiResult)
}
