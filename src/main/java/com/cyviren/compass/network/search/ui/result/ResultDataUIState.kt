package com.cyviren.compass.network.search.ui.result

/**
 * Defaults give dataType 0 and an empty item list.
 */
data class ResultDataUIState(
    val dataType: Int = 0,
    val items: List<NetResourceItemUIState> = emptyList()
)
