/*
 * Callbacks for a series list: one when an item is selected, with its position, and one for a
 * "more" action.
 */
package com.jaldevel.drive.shareresource.ui.view

import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState

interface OnSeriesListFakeDialogListener {

    fun onSeriesItemSelected(item: SeriesUiItemState, position: Int)

    fun onMoreClicked()
}
