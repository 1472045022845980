/*
 * Turns a series list click into fragment.onSeriesItemClick, pairing the clicked item state and
 * position with the resource item fixed at construction.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SeriesItemClickHandler(
    private val fragment: DetailContentFragment,
    private val seriesItem: ShareResourceDataItem
) : Function2<SeriesUiItemState, Int, Unit> {

    override fun invoke(seriesItemData: SeriesUiItemState, position: Int) {
        fragment.onSeriesItemClick(seriesItem, seriesItemData, position)
    }
}
