package com.cyviren.compass.network.search.ui.result

/**
 * Status starts at 1, with empty errorMsg and default data.
 */
data class ResultUIState(
    var status: Int = 1,
    var errorMsg: String = "",
    val errorIconRes: Int = 0,
    val data: ResultDataUIState = ResultDataUIState()
)
