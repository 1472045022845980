/*
 * Holds the inflated layout that ends a section. The adapter binds no data to it; the holder only
 * marks this position as a section footer.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag

/**
 * section分隔尾
 */
@Tag("SectionFooterViewHolder")
class SectionFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Inflates without attaching, leaving that step to RecyclerView.
         */
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return SectionFooterViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            )
        }
    }
}
