/*
 * RecyclerView adapter that shows each string of a list in a single TextView row. The list is read
 * at bind time, so changes to it only show after a notify call.
 */
package com.cyviren.compass.versionupdate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R

class UpdateItemAdapter(
    private val context: Context,
    private val items: ArrayList<String>
) : RecyclerView.Adapter<UpdateItemAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]

        // The TextView is looked up on every bind because the holder caches no views.
        holder.itemView.findViewById<TextView>(R.id.tv_item).text = item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.update_item_layout, parent, false)

        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
