/*
 * Receives series item clicks, with their state and a tag, and dismissal.
 */
package com.cyviren.compass.shareresource.ui.view

import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

interface OnSeriesListFakeDialogListener {
    fun onSeriesItemClick(clickSeriesUiItemState: SeriesUiItemState, clickTag: Int)

    fun onDismiss()
}
