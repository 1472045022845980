/*
 * Holds a mutable list of series items, binds each row to a CompactSeriesItemViewHolder with four
 * lazily resolved colours and the click callback, and tracks which position is marked as playing.
 * setItems replaces the whole list and redraws every row, while updatePlayingItem moves the
 * isCurrentPlayingItem flag from the previous playing row to a new one and redraws only those
 * rows. setCurrentPlayingPosition only records an index, so the caller must set that item's flag
 * itself. The click listener is passed into each bind call, so rows bound earlier keep the
 * listener that was set when they were bound.
 */
package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class DetailsSeriesAdapter : RecyclerView.Adapter<CompactSeriesItemViewHolder>() {

    /**
     * Defaults to a no-op, so binding never needs a null check until setOnItemClickListener
     * replaces it.
     */
    private var onClickItemListener: (SeriesUiItemState, Int) -> Unit = { _, _ -> }

    /**
     * -1 means no row has been marked yet, and it is the only value updatePlayingItem treats as
     * having no previous row to redraw.
     */
    private var currentPlayingPosition = -1

    private val seriesItems = mutableListOf<SeriesUiItemState>()

    /**
     * Resolved once, on first bind, from the application instance's resources rather than the
     * parent view's context.
     */
    private val selectItemBgColor: Int by lazy {
        BaseApplication.getInstance2().resources.getColor(
            R.color.color_330797c4,
        )
    }

    private val unselectItemBgColor: Int by lazy {
        BaseApplication.getInstance2().resources.getColor(
            R.color.white_10p_transparent,
        )
    }

    private val selectItemTextColor: Int by lazy {
        BaseApplication.getInstance2().resources.getColor(
            R.color.color_0797c4,
        )
    }

    private val unselectItemTextColor: Int by lazy {
        BaseApplication.getInstance2().resources.getColor(
            R.color.white_80,
        )
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until getItemCount().
     */
    fun getItem(position: Int): SeriesUiItemState {
        return seriesItems[position]
    }

    override fun onBindViewHolder(holder: CompactSeriesItemViewHolder, position: Int) {
        holder.bind(
            uiItemState = seriesItems[position],
            position = position,
            selectedBgColor = selectItemBgColor,
            normalBgColor = unselectItemBgColor,
            selectedTextColor = selectItemTextColor,
            normalTextColor = unselectItemTextColor,
            onClickItemListener = onClickItemListener,
        )
    }

    override fun getItemCount(): Int {
        return seriesItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompactSeriesItemViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_resource_detail_content_series_list, parent, false)
        return CompactSeriesItemViewHolder(itemView)
    }

    /**
     * Example: with row 2 playing, calling with 5 clears item 2's flag, sets item 5's, notifies
     * both rows and records 5. A position outside the list is ignored, leaving flags and the
     * recorded position unchanged.
     */
    fun updatePlayingItem(position: Int) {
        if (position in seriesItems.indices) {
            if (seriesItems.isNotEmpty()) {
                if (currentPlayingPosition in seriesItems.indices) {
                    seriesItems[currentPlayingPosition].isCurrentPlayingItem = false
                }
                seriesItems[position].isCurrentPlayingItem = true

                // With no previous playing row, only the new row needs redrawing.
                if (currentPlayingPosition == -1) {
                    notifyItemChanged(position)
                } else {
                    notifyItemChanged(position)
                    notifyItemChanged(currentPlayingPosition)
                }
                this.currentPlayingPosition = position
            }
        }
    }

    /**
     * The recorded playing position is kept across replacements, and incoming items keep whatever
     * isCurrentPlayingItem flag they already carry.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<SeriesUiItemState>) {
        this.seriesItems.clear()
        this.seriesItems.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Records the index only; no flags change and nothing is redrawn.
     */
    fun setCurrentPlayingPosition(position: Int) {
        this.currentPlayingPosition = position
    }

    fun setOnItemClickListener(listener: (SeriesUiItemState, Int) -> Unit) {
        this.onClickItemListener = listener
    }
}
