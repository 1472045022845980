package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.recyclerview.HorizontalNestedRecyclerView
import com.cyviren.compass.shareresource.ui.state.FeedTagsUIState
import com.cyviren.compass.shareresource.ui.state.TagItemUIState

/**
 * The feed's tag filter: one horizontal row of chips per tag group (years, then categories), one
 * chip selected in each row. Tapping a chip selects it in its row and tells the listener which
 * tag was selected and which one it replaced.
 */
class ShareResourceCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** The rows' tags, in display order. */
    var data: List<List<TagItemUIState>> = emptyList()
        private set

    private var listener: ((selected: TagItemUIState, unSelected: TagItemUIState) -> Unit)? = null
    private var rowItemDecoration: RecyclerView.ItemDecoration? = null
    private val rows = mutableListOf<RecyclerView>()

    init {
        orientation = VERTICAL
    }

    /** Shows the groups that have tags; empty groups get no row. */
    fun setData(tags: FeedTagsUIState) {
        data = listOf(tags.years, tags.categories).filter { it.isNotEmpty() }
        removeAllViews()
        rows.clear()
        data.forEach { row ->
            val rv = HorizontalNestedRecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                overScrollMode = OVER_SCROLL_NEVER
                rowItemDecoration?.let { addItemDecoration(it) }
                adapter = RowAdapter(row)
            }
            rows.add(rv)
            addView(rv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setOnItemSelectedListener(listener: (selected: TagItemUIState, unSelected: TagItemUIState) -> Unit) {
        this.listener = listener
    }

    fun setRowItemDecoration(decoration: RecyclerView.ItemDecoration) {
        rowItemDecoration?.let { old -> rows.forEach { it.removeItemDecoration(old) } }
        rowItemDecoration = decoration
        rows.forEach { it.addItemDecoration(decoration) }
    }

    /** Applies a selection made in another view of the same tags (matched by category). */
    fun notifySelectedChanged(selected: TagItemUIState, unSelected: TagItemUIState) {
        data.flatten().forEach {
            if (it.category == unSelected.category) it.selected = false
        }
        data.flatten().forEach {
            if (it.category == selected.category) it.selected = true
        }
        refresh()
    }

    fun scrollToSelected() {
        rows.forEachIndexed { index, rv ->
            val position = data[index].indexOfFirst { it.selected }
            if (position >= 0) rv.scrollToPosition(position)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        rows.forEach { it.adapter?.notifyDataSetChanged() }
    }

    private fun onChipClicked(row: List<TagItemUIState>, item: TagItemUIState) {
        if (item.selected) return
        // The row's earlier choice; a row with none selected reports the tapped tag for both.
        val previous = row.firstOrNull { it.selected } ?: item
        previous.selected = false
        item.selected = true
        refresh()
        listener?.invoke(item, previous)
    }

    private inner class RowAdapter(val row: List<TagItemUIState>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.share_resource_category_label, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = row[position]
            (holder.itemView as TextView).apply {
                text = item.category.name
                typeface = Typeface.defaultFromStyle(if (item.selected) Typeface.BOLD else Typeface.NORMAL)
            }
            holder.itemView.isSelected = item.selected
            holder.itemView.setOnClickListener { onChipClicked(row, item) }
        }

        override fun getItemCount(): Int = row.size
    }
}
