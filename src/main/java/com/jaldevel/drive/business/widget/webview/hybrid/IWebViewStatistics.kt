/*
 * Declares a single report() hook; implementers decide what gets reported.
 */
package com.jaldevel.drive.business.widget.webview.hybrid

interface IWebViewStatistics {
    fun report()
}
