/*
 * Holds one subtitle row and its name TextView, which is null if the layout lacks that id.
 */
package com.cyviren.compass.embedded.player.ui.video

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

class SubtitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView? = itemView.findViewById(R.id.tv_name_subtitle)
}
