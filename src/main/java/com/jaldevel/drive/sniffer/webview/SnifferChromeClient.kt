/*
 * Forwards page titles, load progress and fullscreen custom-view events from the WebView to the
 * listeners given at construction. It keeps the single custom view now shown: a second show
 * request while one is held is refused, and hide notifies only when a view is held.
 */
package com.jaldevel.drive.sniffer.webview

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d

@Tag("Sniffer")
class SnifferChromeClient(
    private val titleListener: (String) -> Unit,
    private val progressListener: (Int) -> Unit,
    private val showCustomViewListener: (View) -> Unit,
    private val hideCustomViewListener: (View) -> Unit,
) : WebChromeClient() {
    private var customView: View? = null

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        when {
            // Null or blank titles are not forwarded but are still logged.
            !title.isNullOrBlank() -> {
                titleListener.invoke(title)
            }
        }
        "onReceivedTitle : $title".d("NetSearchWebClient")
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        // Clearing the field after notifying lets the next show request be accepted.
        customView?.let {
            hideCustomViewListener.invoke(it)
            customView = null
        }
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        // While a view is already held, the new request is declined through its own callback and
        // the held view stays.
        if (customView != null) {
            callback?.onCustomViewHidden()
        } else {
            view?.let { showCustomViewListener.invoke(it) }
            // A null view leaves customView null, so a later hide does nothing.
            customView = view
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        progressListener.invoke(newProgress)
    }
}
