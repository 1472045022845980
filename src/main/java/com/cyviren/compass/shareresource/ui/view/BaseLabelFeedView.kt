/*
 * Shows a long list in one RecyclerView with a row of range tabs above it, where each tab jumps to
 * the first row of its range. setData installs the caller's adapter in the series list and fills
 * the inner LabelAdapter with LabelItem ranges. A tab click scrolls the series list and rebuilds
 * the tab list so that only the clicked tab is checked. Both lists come from the layout inflated
 * in init, so every lookup by id depends on that layout holding seriesRv and labelRv.
 */
package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.common.BaseViewHolder

open class BaseLabelFeedView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created on first use in setData and reused afterwards, so a later setData call replaces the
     * tabs in the same adapter instance.
     */
    private val labelAdapter: LabelAdapter by lazy {
        LabelAdapter()
    }

    init {
        inflate(context, R.layout.the_series_layout, this)
        findViewById<RecyclerView>(R.id.seriesRv).run {
            // With the item animator turned off, data swaps are applied without change animations.
            itemAnimator = null
        }
    }

    /**
     * Scrolls only the series list and puts the given row at the start edge with no offset. The
     * checked tab is left as it is. Nothing happens if the layout manager is not a
     * LinearLayoutManager.
     */
    fun scrollToPosition(position: Int) {
        (findViewById<RecyclerView>(R.id.seriesRv).layoutManager as? LinearLayoutManager)?.run {
            scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Builds one tab per 50 rows with 1-based inclusive labels. For example, 120 items give
     * "1-50", "51-100" and "101-120", and an empty list gives no tabs. The adapter is installed as
     * given, and the tabs are shown in the label list above it.
     */
    fun <VH : RecyclerView.ViewHolder, T> setData(
        dataList: List<T>,
        adapter: RecyclerView.Adapter<VH>
    ) {
        findViewById<RecyclerView>(R.id.seriesRv).adapter = adapter
        findViewById<RecyclerView>(R.id.labelRv).adapter = labelAdapter
        // One label per chunk of 50 item indices; the first label starts checked
        labelAdapter.setItems(dataList.mapIndexed
        { i, _ -> i }.chunked(50).mapIndexed { index, inx ->
            LabelItem(
                start = inx.first(),
                end = inx.last(),
                checked = index == 0
            )
        }.toList())
    }

    /**
     * An inner class, so its click handler can reach the outer view's series list. It holds its
     * own copy of the LabelItem list, and every change goes through setItems, which redraws every
     * tab.
     */
    inner class LabelAdapter : RecyclerView.Adapter<BaseViewHolder>() {

        private val items = mutableListOf<LabelItem>()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(data: List<LabelItem>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BaseViewHolder =
            BaseViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.tv_series_header_item, parent, false
                )
            )

        override fun onBindViewHolder(
            holder: BaseViewHolder, i: Int
        ) {
            holder.setText2(R.id.label, items[i].label)
            holder.findViewOrNull<TextView>(R.id.label)
                ?.apply {
                    text = items[i].label
                    // A checked tab gets white text and a bottom underline drawable. Other tabs
                    // get grey text and no drawable, which has to be cleared explicitly because
                    // views are recycled.
                    setTextColor(
                        resources.getColor(if (items[i].checked) R.color.white else R.color.color_818999)
                    )
                    if (items[i].checked) {
                        val draw = R.drawable.serial_anchor_check_line
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, draw)
                    } else {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                }
            // The click uses the position i captured at bind time. Because setItems rebinds every
            // row, that captured index stays in step with the list.
            holder.itemView.setOnClickListener {
                // Stopping any fling first keeps an ongoing scroll from carrying the list past the
                // jump target.
                findViewById<RecyclerView>(R.id.seriesRv).stopScroll()
                (findViewById<RecyclerView>(R.id.seriesRv).layoutManager as? LinearLayoutManager)?.run {
                    scrollToPositionWithOffset(items[i].start, 0)
                }
                // mapIndexed builds the new list before setItems clears items, so the copy is
                // complete. Passing label explicitly keeps the existing text instead of
                // recomputing it.
                setItems(items.mapIndexed { index, item ->
                    LabelItem(item.start, item.end, item.label, index == i)
                })
            }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * start and end are 0-based inclusive item indices. The default label shifts both by one, so
     * start 50 and end 99 give "51-100". equals and hashCode compare all four fields.
     */
    class LabelItem(
        val start: Int,
        val end: Int,
        val label: String = "${start + 1}-${end + 1}",
        val checked: Boolean = false
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LabelItem) return false
            if (start != other.start) return false
            if (end != other.end) return false
            if (label != other.label) return false
            if (checked != other.checked) return false
            return true
        }

        override fun hashCode(): Int {
            var result = start
            result = 31 * result + end
            result = 31 * result + label.hashCode()
            result = 31 * result + if (checked) 1 else 0
            return result
        }

        override fun toString(): String {
            return "Label(start=$start, end=$end, label=$label, isChecked=$checked)"
        }
    }
}
