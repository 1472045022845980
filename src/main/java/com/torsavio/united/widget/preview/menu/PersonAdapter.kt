/*
 * Feeds a RecyclerView with related-person rows. Assigning items redraws every row, each row is
 * built as a PersonViewHolder sharing one image loader, and the current click listener is handed
 * over at bind time.
 */
package com.torsavio.united.widget.preview.menu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.widget.imageloader.IImageLoader

internal class PersonAdapter(private val imageLoader: IImageLoader) : RecyclerView.Adapter<PersonViewHolder>() {

    var items: List<MaterialPreviewRelatedPerson>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ((Int) -> Unit)? = null

    override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
        // A null list or a position past its end binds nothing, so the row keeps whatever it
        // showed before.
        items?.getOrNull(position)?.run {
            holder.bind(this, onItemClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PersonViewHolder(parent, imageLoader)

    override fun getItemCount(): Int = items?.size ?: 0
}
