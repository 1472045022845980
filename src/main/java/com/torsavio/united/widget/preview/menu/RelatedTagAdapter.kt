/*
 * Feeds a RecyclerView with related-tag rows. Assigning items redraws every row, each row is built
 * as a TagViewHolder sharing one image loader, and the current click listener is handed over at
 * bind time.
 */
package com.torsavio.united.widget.preview.menu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.widget.imageloader.IImageLoader

internal class RelatedTagAdapter(private val imageLoader: IImageLoader) : RecyclerView.Adapter<TagViewHolder>() {

    var items: List<MaterialPreviewRelatedTag>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ((Int) -> Unit)? = null

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        // A null list or a position past its end binds nothing, so the row keeps whatever it
        // showed before.
        items?.getOrNull(position)?.run {
            holder.bind(this, onItemClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TagViewHolder(parent, imageLoader)

    override fun getItemCount(): Int = items?.size ?: 0
}
