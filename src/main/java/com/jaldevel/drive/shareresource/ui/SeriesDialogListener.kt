/*
 * Listener for the series list fake dialog that routes its two events to the fragment. The more
 * action closes the fragment's series dialog, and picking an item plays that position in the
 * detail series list view.
 */
package com.jaldevel.drive.shareresource.ui

import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.ui.view.DetailsSeriesListView
import com.cyviren.compass.shareresource.ui.view.OnSeriesListFakeDialogListener
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * 系列列表弹窗监听器
 */
internal class SeriesDialogListener(
    private val fragment: DetailContentFragment,
) : OnSeriesListFakeDialogListener {
    override fun onMoreClicked() {
        // Does nothing when the fragment holds no series dialog.
        fragment.seriesListDialog?.dismiss()
    }

    override fun onSeriesItemSelected(
        seriesUiItemState: SeriesUiItemState,
        position: Int,
    ) {
        // Throws if the fragment's view is null. Only position is used, and seriesUiItemState is
        // ignored.
        fragment.view!!.findViewById<DetailsSeriesListView>(
            R.id.detailSeriesListView
        )?.playSeriesByPosition(position)
    }
}
