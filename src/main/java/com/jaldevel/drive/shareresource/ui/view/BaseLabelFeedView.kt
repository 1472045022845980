/*
 * A FrameLayout that pairs a content list (rv), which shows the caller's adapter, with a list of
 * page labels (labelRv) served by the inner LabelAdapter. setData installs the caller's adapter
 * and builds one label per run of 50 indices. Tapping a label scrolls rv to that run's first index
 * and rebuilds the labels so only the tapped one is checked. The label adapter is an inner class
 * so its click handler can reach rv and the outer scroll logic.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.business.widget.common.CommonViewHolder
import com.jaldevel.drive.shareresource.R
import kotlinx.android.synthetic.main.layout_label_feed_view.view.labelRv
import kotlinx.android.synthetic.main.layout_label_feed_view.view.rv

open class BaseLabelFeedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // The layout must be inflated before rv and labelRv are touched, since those synthetic
        // references resolve to views inside it.
        inflate(context, R.layout.layout_label_feed_view, this)
        rv.itemAnimator = null
    }

    /**
     * Created once and reused, so later setData calls only replace its items.
     */
    private val labelAdapter by lazy {
        LabelAdapter()
    }

    /**
     * Example: 120 items give index runs 0..49, 50..99 and 100..119, so labels "1-50", "51-100"
     * and "101-120", with the first checked; an empty list gives no labels.
     */
    fun <VH : RecyclerView.ViewHolder, T> setData(dataList: List<T>, adapter: RecyclerView.Adapter<VH>) {
        rv.adapter = adapter
        labelRv.adapter = labelAdapter
        // Group item indices into pages of 50; the first page starts out checked
        val list = dataList.asSequence().mapIndexed { index, _ ->
            index
        }.chunked(50).mapIndexed { index, intRange ->
            LabelItem(intRange[0], intRange.last(), isChecked = index == 0)
        }.toList()
        labelAdapter.setData(list)
    }

    /**
     * Does nothing unless rv uses a LinearLayoutManager; offset 0 places the item at the top edge.
     */
    fun scrollToPosition(index: Int) {
        val layoutManager = rv.layoutManager
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(index, 0)
        }
    }

    /**
     * start and end are 0-based indices, and the default label shows them 1-based, e.g. start 50,
     * end 99 gives "51-100".
     */
    class LabelItem(
        val start: Int,
        val end: Int,
        val label: String = "${start + 1}-${end + 1}",
        val isChecked: Boolean = false
    ) {
        override fun toString(): String {
            return "Label(start=$start, end=$end, label=$label, isChecked=$isChecked)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LabelItem) return false
            if (start != other.start) return false
            if (end != other.end) return false
            if (label != other.label) return false
            return isChecked == other.isChecked
        }

        override fun hashCode(): Int {
            var result = start
            result = 31 * result + end
            result = 31 * result + label.hashCode()
            result = 31 * result + if (isChecked) 1 else 0
            return result
        }
    }

    inner class LabelAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<LabelItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return inflateLabelHolder(parent, viewType)
        }

        /**
         * The second argument is the view type and is not used, so every label gets the same
         * layout.
         */
        fun inflateLabelHolder(parent: ViewGroup, position: Int): CommonViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.layout_label_item, parent, false)
            return CommonViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindLabel(holder as CommonViewHolder, position)
        }

        fun bindLabel(holder: CommonViewHolder, position: Int) {
            holder.setTextById(R.id.tv_label, items[position].label)
            val textView = holder.getTextView<TextView>(R.id.tv_label)
            textView?.let {
                it.text = items[position].label
                // A checked label gets the highlight color and the tab_index drawable below its
                // text; an unchecked one gets the title color and no drawable.
                it.setTextColor(
                    it.resources.getColor(
                        if (items[position].isChecked)
                            R.color.dialog_progress_btn_text_color
                        else
                            R.color.card_title_color
                    )
                )
                if (items[position].isChecked) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        R.drawable.tab_index
                    )
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0
                    )
                }
            }
            // The captured position stays correct because every click ends in
            // notifyDataSetChanged, which rebinds all rows.
            holder.itemView.setOnClickListener {
                // Stopping a running fling first keeps it from carrying rv away from the jump
                // target.
                rv.stopScroll()
                val layoutManager = rv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPositionWithOffset(items[position].start, 0)
                }
                // Keeps each label's range and text and moves the check to the tapped index alone.
                setData(items.mapIndexed { index, item ->
                    LabelItem(item.start, item.end, item.label, index == position)
                })
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces the whole list and notifies a full change, so every row rebinds with its new
         * checked state.
         */
        fun setData(data: List<LabelItem>) {
            this.items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

    }

}
