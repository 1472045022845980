package com.cyviren.compass.network.search.ui.result

/**
 * Status starts at 1, with empty errorMsg and default data.
 */
data class ResultUiState(
    var status: Int = 1,
    var errorMsg: String = "",
    val errorIconRes: Int = 0,
    val data: ResultDataUiState = ResultDataUiState()
)

// The error state under the names other callers give its text and icon.
@JvmName("ofErrorText")
fun ResultUiState(status: Int, errorText: String, drawableRes: Int) =
    ResultUiState(status = status, errorMsg = errorText, errorIconRes = drawableRes)

@JvmName("ofTips")
fun ResultUiState(status: Int, tips: CharSequence, defaultIcon: Int) =
    ResultUiState(status = status, errorMsg = tips.toString(), errorIconRes = defaultIcon)
