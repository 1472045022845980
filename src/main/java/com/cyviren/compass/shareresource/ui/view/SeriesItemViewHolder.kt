/*
 * Binds a series entry into a full row that shows a formatted number line and a title, and
 * highlights the entry flagged as currently playing. As in the compact holder, each bind rewrites
 * every visual property and the click handler, so recycled rows never keep another item's colors
 * or icon.
 */
package com.cyviren.compass.shareresource.ui.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class SeriesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val danceIcon = itemView.findViewById<ImageView>(R.id.iv_series_item_dance)
    private val numberDescView = itemView.findViewById<TextView>(R.id.tv_item_series_number_desc)
    private val nameView = itemView.findViewById<TextView>(R.id.tv_series_item_name)

    fun bind(
        uiItemState: SeriesUiItemState,
        position: Int,
        selectedBgColor: Int,
        normalBgColor: Int,
        selectedTextColor: Int,
        normalTextColor: Int,
        onClickItemListener: (item: SeriesUiItemState, position: Int) -> Unit
    ) {
        val context = itemView.context
        // The number is turned into text before formatting, so the format resource receives a
        // string argument; a seriesNumber of 3 fills the format with "3".
        numberDescView?.text = context.getString(
            R.string.series_item_format_number,
            uiItemState.seriesNumber.toString()
        )
        // Both text views share one color pair, so the number and the title always switch
        // highlight together with the background and the icon.
        if (uiItemState.isCurrentPlayingItem) {
            itemView.setBackgroundColor(selectedBgColor)
            danceIcon?.let { ViewUtils.show(it) }
            nameView?.setTextColor(selectedTextColor)
            numberDescView?.setTextColor(selectedTextColor)
        } else {
            itemView.setBackgroundColor(normalBgColor)
            danceIcon?.let { ViewUtils.gone(it) }
            nameView?.setTextColor(normalTextColor)
            numberDescView?.setTextColor(normalTextColor)
        }

        nameView?.text = uiItemState.title
        // The handler captures this bind's state and position, and rebinding the row replaces it.
        itemView.setOnClickListener { view ->
            onClickItemListener(uiItemState, position)
        }
    }
}
