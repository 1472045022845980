/*
 * Shows WhatsFileItem entries in a RecyclerView and passes taps on a row, its save button and its
 * share button to an optional WhatsAppStatusListener. Rows come from the public items list, and
 * only addItemsToFront changes it with a matching range notification. Each bind attaches new click
 * listeners that capture the item at that position. With a null listener, every tap does nothing.
 */
package com.cyviren.compass.offlinedownload.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.offlinedownload.module.WhatsFileItem

@Tag("WhatsAppStatusAdapter")
internal class WhatsAppStatusAdapter(
    private val listener: WhatsAppStatusListener? = null,
) : RecyclerView.Adapter<WhatsAppStatusViewHolder>() {

    /**
     * getItemCount and onBindViewHolder read this list directly, so any outside change must be
     * followed by an adapter notification, or the rows shown will no longer match it.
     */
    val items = mutableListOf<WhatsFileItem>()

    fun addItemsToFront(data: List<WhatsFileItem>) {
        if (data.isEmpty()) return
        // Inserts in the given order, so data[0] becomes position 0 and the earlier rows move down
        // by data.size; an empty list returns before any notification is sent.
        items.addAll(0, data)
        notifyItemRangeInserted(0, data.size)
    }

    private fun handleItemClick(whatsFileItem: WhatsFileItem, view: View) {
        listener?.onStatusItemClick(whatsFileItem)
    }

    private fun handleItemSave(whatsFileItem: WhatsFileItem, view: View) {
        listener?.onStatusItemSave(whatsFileItem)
    }

    private fun handleItemShare(whatsFileItem: WhatsFileItem, view: View) {
        listener?.onStatusItemShare(whatsFileItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WhatsAppStatusViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_whats_app_status, parent, false)
        return WhatsAppStatusViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WhatsAppStatusViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener { view -> handleItemClick(item, view) }
        holder.downloadButton?.setOnClickListener { view -> handleItemSave(item, view) }
        holder.shareButton?.setOnClickListener { view -> handleItemShare(item, view) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
