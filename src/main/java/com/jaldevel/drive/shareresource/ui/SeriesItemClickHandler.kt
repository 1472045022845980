package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.shareresource.model.ShareResourceDataItem
import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState

private class SeriesItemClickHandler(
    private val fragment: DetailContentFragment,
    private val seriesItem: ShareResourceDataItem
) : Function2<SeriesUiItemState, Int, Unit> {

    /**
     * The item is fixed at construction. The caller supplies only the UI state and position.
     */
    override fun invoke(seriesItemData: SeriesUiItemState, position: Int) {
        fragment.onSeriesItemClick(seriesItem, seriesItemData, position)
    }
}
