package com.cyviren.compass.network.search.ui.model

import com.cyviren.compass.network.search.ui.result.ResultUiState

/** The state that the net search dialog shows (status, error text, error icon): the result state. */
typealias NetSearchDialogData = ResultUiState
