/*
 * Holds a section's title row. The adapter creates it with create and then calls bind, which
 * writes the section name into the header_title text view.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag

/**
 * section分隔标题
 */
@Tag("SectionHeaderViewHolder")
class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(sectionName: String) {
        // The title view is looked up again on every bind rather than cached, and any earlier text
        // is overwritten.
        itemView.findViewById<TextView>(R.id.header_title).text = sectionName
    }

    companion object {
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return SectionHeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            )
        }
    }
}
