package com.cyviren.compass.network.search.ui.result

/**
 * Both request counters default to 0.
 */
data class ServerRequestState(
    val urlRequest: Int = 0,
    val featureRequest: Int = 0
)
