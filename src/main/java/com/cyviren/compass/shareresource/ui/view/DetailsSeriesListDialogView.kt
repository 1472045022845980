package com.cyviren.compass.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

/**
 * The episode list of the series dialog, one row per episode with the playing one marked. A tap
 * marks the tapped episode and hands it, with its position, to the dialog's listener.
 */
class DetailsSeriesListDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    private val seriesAdapter = DetailsInnerSeriesAdapter()
    private var listener: OnSeriesListFakeDialogListener? = null

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = seriesAdapter
        seriesAdapter.setOnClickItemListener { item, position ->
            selectItem(position)
            listener?.onSeriesItemClick(item, position)
        }
    }

    fun setSeriesListFakeDialogListener(listener: OnSeriesListFakeDialogListener?) {
        this.listener = listener
    }

    /** Fills the list; the episode flagged as playing is marked and scrolled to. */
    fun showSeriesList(list: List<SeriesUiItemState>) {
        seriesAdapter.setItems(list)
        val playing = list.indexOfFirst { it.isCurrentPlayingItem }
        if (playing >= 0) {
            selectItem(playing)
        }
    }

    fun selectItem(position: Int) {
        seriesAdapter.setPlayingPosition(position)
        scrollToPosition(position)
    }
}
