/*
 * Shows series cells inside BaseLabelFeedView and lets the list work in two modes. In view mode, a
 * tap goes to onItemClick; in edit mode, a tap toggles selection. Each public method of the view
 * forwards to one lazily created SeriesAdapter. The adapter holds the items, a map from position
 * to selected item, and the mode flag. A selection is stored in each item's selected field and
 * mirrored in that map. Every change reports the selected count through onSelectChanged and
 * notifies with payload 10, so only the select icon is rebound.
 */
package com.jaldevel.drive.shareresource.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.base.imageloader.ImageViewLoader
import com.jaldevel.drive.business.widget.common.CommonViewHolder
import com.jaldevel.drive.shareresource.ui.state.SeriesUiItemState
import com.torsavio.united.widget.gone

class ShareResourceSeriesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseLabelFeedView(context, attrs, defStyleAttr) {

    /**
     * Called with the tapped item and the position captured at bind time, and only in view mode.
     */
    var onItemClick: ((item: SeriesUiItemState, Int) -> Unit)? = null

    private val seriesAdapter by lazy {
        SeriesAdapter()
    }

    /**
     * The adapter is filled first, then the list and adapter go to BaseLabelFeedView's setData
     * overload.
     */
    fun setData(list: List<SeriesUiItemState>) {
        seriesAdapter.setData(list)
        setData(list, seriesAdapter)
    }

    fun hiddenTitle() {
        findViewById<TextView>(R.id.series_label_tv).gone()
        findViewById<View>(R.id.series_label_divider).gone()
    }

    /**
     * No method here switches back to view mode.
     */
    fun switchToEditMode() {
        seriesAdapter.setViewMode(false)
    }

    fun setOnSelectChanged(onSelectChanged: ((Int) -> Unit)) {
        seriesAdapter.setOnSelectChanged(onSelectChanged)
    }

    fun selectAll() {
        seriesAdapter.selectAll()
    }

    fun isSelectAll() = seriesAdapter.isSelectAll()

    fun selectedItems() = seriesAdapter.selectedItems()

    inner class SeriesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = mutableListOf<SeriesUiItemState>()
        // Keyed by adapter position, so setData rebuilds it whenever the items are replaced.
        private val selectedItemsMap: MutableMap<Int, SeriesUiItemState> = mutableMapOf()
        private var isViewMode: Boolean = true

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createItemViewHolder always returns a CommonViewHolder.
            bindItem(holder as CommonViewHolder, position)
        }

        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            bindItemWithPayloads(holder as CommonViewHolder, position, payloads)
        }

        override fun getItemCount() = items.size

        private var onSelectChanged: ((Int) -> Unit)? = null
        fun setOnSelectChanged(onSelectChanged: ((Int) -> Unit)) {
            this.onSelectChanged = onSelectChanged
        }

        fun setViewMode(isViewMode: Boolean) {
            this.isViewMode = isViewMode
        }


        fun createItemViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
            val itemView =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.share_resource_series_child_cell_layout, parent, false)
            return CommonViewHolder(itemView)
        }

        fun bindItem(
            holder: CommonViewHolder,
            position: Int,
        ) {
            val cellItem = items[position]
            holder.setText(R.id.series_item_title_tv, items[position].title)
            holder.setText(R.id.series_item_subheader_tv, items[position].size)
            (holder.getView(R.id.series_item_iv) as? ImageView)?.let {
                ImageViewLoader.loadImage(
                    it,
                    items[position].coverUrl,
                    R.drawable.center_ic_lcr_image
                )
            }
            // The select icon is shown and given the item's selected state only in edit mode.
            if (!isViewMode) {
                holder.setVisible(R.id.series_item_select_iv, true)
                holder.setSelected(R.id.series_item_select_iv, cellItem.selected)
            }
            // The mode is read when the tap happens, but the position is fixed when the row is
            // bound.
            holder.itemView.setOnClickListener {
                if (!isViewMode) {
                    selectItem(position)
                } else {
                    onItemClick?.invoke(items[position], position)
                }
            }
        }

        fun bindItemWithPayloads(
            holder: CommonViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // With no payload, the row is fully rebound.
            if (payloads.isEmpty()) {
                bindItem(holder, position)
            } else {
                // 10 is the payload for a selection change
                if (payloads[0] == 10 && !isViewMode) {
                    // Only the first payload is checked, and it only matters in edit mode.
                    holder.setVisible(R.id.series_item_select_iv, true)
                    holder.setSelected(R.id.series_item_select_iv, items[position].selected)
                }
            }
        }

        // Example: if items 0 and 2 arrive with selected set, the map holds keys 0 and 2 and
        // onSelectChanged receives 2.
        fun setData(data: List<SeriesUiItemState>) {
            items.clear()
            items.addAll(data)
            selectedItemsMap.clear()
            items.forEachIndexed { index, item ->
                if (item.selected) {
                    selectedItemsMap[index] = item
                }
            }
            onSelectChanged?.invoke(selectedItemsMap.size)
            notifyDataSetChanged()
        }

        // Toggles one item. Example: selecting position 1 when position 3 is already selected adds
        // key 1, and the reported count becomes 2. Tapping position 1 again removes it and reports
        // 1.
        private fun selectItem(position: Int) {
            val state = items[position]
            val selected = state.selected
            state.selected = !selected
            if (selected) {
                selectedItemsMap.remove(position)
            } else {
                selectedItemsMap[position] = state
            }
            onSelectChanged?.invoke(selectedItemsMap.size)
            notifyItemChanged(position, 10)
        }

        // Acts as a toggle. If every item is selected, everything is cleared; otherwise every item
        // is set selected. On an empty list isSelectAll is true, so the map is cleared and 0 is
        // reported.
        fun selectAll() {
            if (isSelectAll()) {
                selectedItemsMap.clear()
                items.forEach(action = { item -> item.selected = false })
            } else {
                items.forEachIndexed { index, item ->
                    item.selected = true
                    selectedItemsMap[index] = item
                }
            }
            onSelectChanged?.invoke(selectedItemsMap.size)
            notifyItemRangeChanged(0, items.size, 10)
        }

        // Compares counts only. It relies on the map and the items staying in sync through
        // setData, selectItem and selectAll.
        fun isSelectAll() = selectedItemsMap.size == items.size

        // mutableMapOf keeps insertion order, so the result follows the order in which items were
        // selected, not their positions.
        fun selectedItems(): List<SeriesUiItemState> {
            return selectedItemsMap.values.toList()
        }
    }

}
