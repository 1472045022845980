/*
 * Loads one page of a series' episode list and hands each result to reportEpisodesResult for
 * caching and the JavaScript callback.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.domain.usecase.GetSerialListUseCase

suspend internal fun fetchEpisodesDetail(
    fragment: SearchWebResultFragment,
    callbackName: String,
    extra: String,
    seriesIdText: String,
    pageText: String,
    lastIdText: String,
) {
    // A missing context, an unparsable number or a blank callback name ends the call silently, so
    // pageText "abc" sends no request.
    val context = fragment.context ?: return
    val id = seriesIdText.toLongOrNull() ?: return
    val pageIndex = pageText.toIntOrNull() ?: return
    val lastId = lastIdText.toLongOrNull() ?: return
    if (callbackName.isBlank()) return
    GetSerialListUseCase(context, id, pageIndex, lastId, extra).action()?.observe(
        fragment.viewLifecycleOwner,
    ) { result ->
        reportEpisodesResult(fragment, id, callbackName, seriesIdText, result)
    }
}
