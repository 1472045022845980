package com.jaldevel.drive.sniffer

import android.view.View
import com.jaldevel.drive.sniffer.model.Page
import com.jaldevel.drive.sniffer.model.SniffResult
import com.torsavio.kotlin.service.Result

/**
 * Callback interface for web page sniffing UI interactions.
 * Handles loading progress, URL changes and statistics reporting.
 */
interface SnifferCallBack {
    // Progress and page lifecycle customizations
    fun onProgressChanged(newProgress: Int) {}
    /**
     * Page, title and URL may be null.
     */
    fun onPageChanged(page: Page?) {}
    fun onTitleChanged(title: String?) {}
    fun onUrlChanged(url: String?) {}
    fun onShowView(view: View) {}

    // Sniffing results
    fun onResultLoaded(result: Result<SniffResult>, isAuto: Boolean)
    /**
     * These three have no default body, so every implementer must handle them; all other callbacks
     * default to no-ops.
     */
    fun onResultUpdated(result: Result<SniffResult>, isAuto: Boolean)
    fun onViewHidden(dismissView: View)

    // Statistics reported from the page
    fun onStatisticsReported(statType: String?, category: String?, action: String?) {}
}
