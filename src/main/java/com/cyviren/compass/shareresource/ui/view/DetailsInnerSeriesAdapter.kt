/*
 * Lists series entries and highlights the one currently playing. setItems replaces the entries
 * wholesale. setPlayingPosition moves the highlight by flipping isCurrentPlayingItem on the old
 * and new entries and redrawing just those rows. On each bind the view holder receives the entry
 * state, the four colours and the click listener.
 */
package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class DetailsInnerSeriesAdapter : RecyclerView.Adapter<SeriesItemViewHolder>() {

    private val items: MutableList<SeriesUiItemState> = mutableListOf()

    /**
     * Defaults to a no-op, so rows can be bound before a listener is set. The listener value is
     * handed over at bind time, so a later setOnClickItemListener reaches only rows bound after
     * it.
     */
    private var onClickItemListener: (item: SeriesUiItemState, position: Int) -> Unit = { _, _ -> }

    /**
     * The four colours are read from the application's resources once, on first use, and are
     * shared by all rows.
     */
    private val selectBgColor by lazy {
        BaseApplication.getInstance2().resources.getColor(R.color.color_330797c4)
    }

    private val unselectBgColor by lazy {
        BaseApplication.getInstance2().resources.getColor(R.color.white_10p_transparent)
    }

    private val selectTextColor by lazy {
        BaseApplication.getInstance2().resources.getColor(R.color.color_0797c4)
    }

    private val unselectTextColor by lazy {
        BaseApplication.getInstance2().resources.getColor(R.color.white_80)
    }

    /**
     * Index of the entry last marked as playing, or -1 before any entry is marked. setItems does
     * not reset it.
     */
    private var selectedPosition = -1

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<SeriesUiItemState>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: (item: SeriesUiItemState, position: Int) -> Unit) {
        this.onClickItemListener = listener
    }

    fun setPlayingPosition(position: Int) {
        // Out-of-range positions, including any position on an empty list, are ignored and leave
        // the highlight unchanged.
        if (position !in 0 until items.size || items.isEmpty()) return
        if (selectedPosition in 0..(items.size - 1)) items[selectedPosition].isCurrentPlayingItem =
            false
        items[position].isCurrentPlayingItem = true
        // Example: with entry 2 playing, setPlayingPosition(5) clears entry 2, marks entry 5,
        // redraws rows 5 and 2, and then records 5. Starting from -1, only the new row is redrawn.
        if (selectedPosition == -1) notifyItemChanged(position)
        else {
            notifyItemChanged(position)
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): SeriesItemViewHolder {
        val inflater = LayoutInflater.from(parent.context).inflate(
            R.layout.item_series_dialog_inner, parent, false
        )
        return SeriesItemViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: SeriesItemViewHolder, position: Int) {
        holder.bind(
            uiItemState = items[position],
            position = position,
            selectedBgColor = selectBgColor,
            normalBgColor = unselectBgColor,
            selectedTextColor = selectTextColor,
            normalTextColor = unselectTextColor,
            onClickItemListener = onClickItemListener
        )
    }
}
