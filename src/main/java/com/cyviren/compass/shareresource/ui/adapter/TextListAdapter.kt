/*
 * Shows a list of strings in a RecyclerView. Each row is inflated from a data-binding layout and
 * bound by setting its text. Tapping a row passes that row's string to the onItemClicked callback
 * supplied at construction. setTexts replaces the whole list and redraws every row.
 */
package com.cyviren.compass.shareresource.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyviren.compass.lib_business_share_resource.bindings.QuickInputListItemBinding

class TextListAdapter(
    private val onItemClicked: (String) -> Unit
) : RecyclerView.Adapter<TextListAdapter.TextViewHolder>() {

    /**
     * The adapter's own list: setTexts copies the caller's elements into it, so later changes to
     * the caller's list are not seen.
     */
    private val textList = mutableListOf<String>()

    override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
        holder.bindText(textList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val binding =
            QuickInputListItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        return TextViewHolder(binding)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setTexts(textList: List<String>) {
        this.textList.clear()
        this.textList.addAll(textList)
        notifyDataSetChanged()
    }

    override fun getItemCount() = this.textList.size

    inner class TextViewHolder(private val binding: QuickInputListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindText(data: String) {
            binding.text = data
            // The click lambda captures data at bind time, so a recycled holder reports the string
            // from its most recent bind.
            binding.root.setOnClickListener {
                onItemClicked(data)
            }
        }

    }
}
