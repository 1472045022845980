/*
 * Binds one series entry into a title-only row and highlights the row whose state marks it as
 * currently playing. The two child views are looked up once when the holder is built. Each bind
 * call then resets background, icon visibility, text color, title and click handler, so a recycled
 * row keeps nothing from its previous item.
 */
package com.cyviren.compass.shareresource.ui.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class CompactSeriesItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The icon and name views are used only through safe calls, so a layout without these ids
     * skips those updates instead of failing.
     */
    private val danceIcon = itemView.findViewById<ImageView>(R.id.iv_series_item_dance)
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
        if (uiItemState.isCurrentPlayingItem) {
            itemView.setBackgroundColor(selectedBgColor)
            danceIcon?.let { ViewUtils.show(it) }
            nameView?.setTextColor(selectedTextColor)
        } else {
            itemView.setBackgroundColor(normalBgColor)
            danceIcon?.let { ViewUtils.gone(it) }
            nameView?.setTextColor(normalTextColor)
        }

        nameView?.text = uiItemState.title
        // The lambda captures the state and position passed to this bind, and the next bind
        // replaces it.
        itemView.setOnClickListener { view ->
            onClickItemListener(uiItemState, position)
        }
    }
}
