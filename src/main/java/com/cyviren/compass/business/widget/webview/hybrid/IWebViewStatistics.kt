/*
 * Declares one hook through which web view statistics are reported.
 */
package com.cyviren.compass.business.widget.webview.hybrid

/**
 * webview统计接口定义
 */
interface IWebViewStatistics {

    fun reportStatistics()
}
