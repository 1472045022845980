/*
 * Caches the episode list on the fragment, then calls the named JavaScript callback with the
 * series id and the response.
 */
package com.cyviren.compass.shareresource.ui

import com.google.gson.Gson
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.shareresource.domain.job.server.response.SerialResponse

internal fun reportEpisodesResult(
    fragment: SearchWebResultFragment,
    seriesId: Long,
    callbackName: String,
    seriesIdText: String,
    result: Result<SerialResponse>,
) {
    val response = result.data
    fragment.cacheEpisodePair = seriesId to response?.list
    val gson = Gson()
    val json = gson.toJson(result.data)
    // Quoting the already serialized response passes it as a JSON string literal, not as an
    // object.
    fragment.executeJs("$callbackName(${gson.toJson(seriesIdText)},${gson.toJson(json)})")
}
