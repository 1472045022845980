/*
 * Callbacks for an ad page's load, click URL and display failure.
 */
package com.torsavio.united.international.ads.adx.widget

interface AdxWebViewEventListener {
    fun onAdLoaded()
    fun onAdClicked(url: String)
    fun onAdDisplayFailed(msg: String)
}
