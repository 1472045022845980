/*
 * Requests recommended site videos for the fragment's current search text and forwards the payload
 * to the named JavaScript callback.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.domain.usecase.SearchRecommendSiteVideosUseCase

suspend internal fun fetchRecommendSiteVideos(
    callbackName: String,
    fragment: SearchWebResultFragment,
    pageText: String,
    sizeText: String,
) {
    // An unparsable page or size, or a blank callback name, skips the request.
    val page = pageText.toIntOrNull() ?: return
    val size = sizeText.toIntOrNull() ?: return
    if (callbackName.isBlank()) return
    SearchRecommendSiteVideosUseCase(fragment.searchText, page, size).action().observe(
        fragment.viewLifecycleOwner,
    ) { payload ->
        runJsCallback(fragment, callbackName, payload)
    }
}
