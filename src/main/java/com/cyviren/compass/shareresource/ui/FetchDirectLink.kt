/*
 * Resolves a direct play link for a video and passes it to the named JavaScript callback through
 * runJsCallback.
 */
package com.cyviren.compass.shareresource.ui

import com.cyviren.compass.shareresource.domain.usecase.VideoPlayDirectLinkUseCase

suspend internal fun fetchDirectLink(
    bizName: String,
    videoId: String,
    videoName: String,
    resourceUrl: String,
    fragment: SearchWebResultFragment,
    callbackName: String,
) {
    // Observation is tied to the fragment's view lifecycle.
    VideoPlayDirectLinkUseCase(bizName, videoId, videoName, resourceUrl).action().observe(
        fragment.viewLifecycleOwner,
    ) { url ->
        runJsCallback(fragment, callbackName, url)
    }
}
