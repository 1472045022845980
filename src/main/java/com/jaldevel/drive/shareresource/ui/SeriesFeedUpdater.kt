/*
 * Callback, usable as a two-argument Kotlin function, that opens the series feed for a chosen
 * series on a `DetailContentFragment`. Each call shows the series list view and marks the
 * activity-scoped `PlayerViewModel` as loading. It then hands the list, the selection, the stored
 * item and index and the fragment's own data and view models to
 * `seriesFeedViewModel.showSeriesFeed`.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProviders
import com.jaldevel.drive.embedded.player.viewmodel.PlayerViewModel
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState
import com.cyviren.compass.shareresource.ui.view.DetailsSeriesListView
import com.torsavio.united.widget.show
import kotlin.jvm.functions.Function2
import com.cyviren.compass.shareresource.ui.DetailContentFragment

class SeriesFeedUpdater(
    private val fragment: DetailContentFragment,
    private val item: ShareResourceDataItem,
    private val index: Int
) : Function2<List<SeriesUiItemState>, SeriesUiItemState, Unit> {
    override fun invoke(
        seriesList: List<SeriesUiItemState>,
        series: SeriesUiItemState
    ) {
        updateSeriesFeed(seriesList, series)
    }

    fun updateSeriesFeed(
        seriesList: List<SeriesUiItemState>,
        series: SeriesUiItemState,
    ) {
        // Must run while the fragment has a view: `view!!` throws otherwise.
        val detailsSeriesListView = fragment.view!!.findViewById<DetailsSeriesListView>(R.id.series_list)
        detailsSeriesListView?.show()
        // When the fragment has no activity, `player` is null, and both the loading flag and the
        // player argument are skipped or null.
        val player = fragment.activity?.let { ViewModelProviders.of(it).get(PlayerViewModel::class.java) }
        player?.loadingState()?.value = true
        fragment.seriesFeedViewModel.showSeriesFeed(
            fragment.activity,
            item,
            seriesList,
            series,
            index,
            fragment.resourceData,
            fragment.detailViewModel,
            fragment.viewLifecycleOwner,
            player
        )
    }
}
