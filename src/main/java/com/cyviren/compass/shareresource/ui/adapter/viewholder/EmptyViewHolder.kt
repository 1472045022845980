/*
 * Wraps an inflated layout in a view holder that binds no data, giving the adapter a fixed row.
 */
package com.cyviren.compass.shareresource.ui.adapter.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag

@Tag("EmptyViewHolder")
class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        /**
         * Inflating with attachToRoot false uses the parent's layout params but leaves attaching
         * the view to RecyclerView.
         */
        fun create(parent: ViewGroup, layoutId: Int): RecyclerView.ViewHolder {
            return EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            )
        }
    }
}
