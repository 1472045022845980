/*
 * Pairs two integer request values, urlRequest and featureRequest, both defaulting to 0.
 */
package com.cyviren.compass.network.search.ui.result

data class ServerRequestUiState(
    val urlRequest: Int = 0,
    val featureRequest: Int = 0
)
