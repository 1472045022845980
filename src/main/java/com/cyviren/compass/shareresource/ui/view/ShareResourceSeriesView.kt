/*
 * Lists series items with a title, a size and a cover image, and has two modes. In normal mode a
 * tap forwards the item and its position to onItemClick; in edit mode a tap toggles the item's
 * selection. SeriesAdapter owns the item list and a map of selected items keyed by position. Every
 * selection change reports the new count through the listener and refreshes rows with payload 10,
 * so that only the check icon is rebound. The adapter is created lazily, and setData passes both
 * the items and the adapter to BaseLabelFeedView.
 */
package com.cyviren.compass.shareresource.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageLoader
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.shareresource.ui.state.SeriesUiItemState

class ShareResourceSeriesView : BaseLabelFeedView {


    /**
     * Created on first use by whichever public method runs first.
     */
    private val seriesAdapter by lazy {
        SeriesAdapter()
    }

    /**
     * Called only while the adapter is in normal mode.
     */
    var onItemClick: ((SeriesUiItemState, Int) -> Unit)? = null

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    inner class SeriesAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        private val items = arrayListOf<SeriesUiItemState>()
        // Keyed by adapter position; the linked map keeps insertion order, so after single toggles
        // getSelectedItems returns items in the order they were picked.
        private val selectedMap = linkedMapOf<Int, SeriesUiItemState>()
        private var selectionListener: ((Int) -> Unit)? = null

        // true means normal mode and false means edit mode, so setEditMode(false) turns on
        // selection.
        private var normalMode: Boolean = true

        private fun handleItemClick(position: Int, view: View) {
            if (!normalMode) {
                toggleSelection(position)
            } else {
                onItemClick?.invoke(items[position], position)
            }
        }

        // Flips the item's own selected flag, mirrors that change in the map, reports the new
        // count and then rebinds only this row through the payload path.
        private fun toggleSelection(position: Int) {
            val item = items[position]
            val currentSelected = item.selected
            item.selected = !currentSelected
            if (currentSelected) {
                selectedMap.remove(position)
            } else {
                selectedMap[position] = item
            }

            selectionListener?.invoke(selectedMap.size)

            notifyItemChanged(position, 10)
        }

        // Works as a toggle: with 3 items and 1 selected, all 3 become selected and the listener
        // gets 3; a second call clears all of them and reports 0.
        fun selectAllItems() {
            if (isAllSelected()) {
                selectedMap.clear()
                items.forEach { item ->
                    item.selected = false
                }
            } else {
                items.forEachIndexed { index, seriesUiItemState ->
                    seriesUiItemState.selected = true
                    selectedMap[index] = seriesUiItemState
                }
            }
            selectionListener?.invoke(selectedMap.size)

            // Payload 10 limits the rebind to the check icon of every row.
            notifyItemRangeChanged(0, items.size, 10)
        }

        // Compares counts only, so an empty list counts as all selected and selectAllItems on it
        // just reports 0.
        fun isAllSelected(): Boolean = selectedMap.size == items.size

        fun getSelectedItems(): List<SeriesUiItemState> =
            selectedMap.values.toList()

        @SuppressLint("NotifyDataSetChanged")
        fun setItems(data: List<SeriesUiItemState>) {
            items.clear()
            items.addAll(data)
            selectedMap.clear()

            items.forEachIndexed { index, seriesUiItemState ->
                if (seriesUiItemState.selected) {
                    selectedMap[index] = seriesUiItemState

                }
            }
            selectionListener?.invoke(selectedMap.size)
            notifyDataSetChanged()

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.share_resource_tv_play_list_item, parent, false)
            return BaseViewHolder(itemView)
        }

        // The check icon is shown and updated only in edit mode. The click listener captures the
        // position passed in at bind time.
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = items[position]
            holder.setText2(R.id.titleTv, items[position].title)
            holder.setText2(R.id.sizeTv, items[position].size)
            val coverIv = holder.findViewOrNull<ImageView>(R.id.iv_image)
            coverIv?.let {
                ImageLoader.load(it, items[position].coverUrl, R.drawable.bg_video_placeholder)
            }
            if (!normalMode) {
                holder.setVisible(R.id.checkIv, true)
                holder.setSelected2(R.id.checkIv, item.selected)
            }
            holder.itemView.setOnClickListener {
                handleItemClick(position, it)
            }
        }

        // A non-empty payload list rebinds nothing unless its first payload is 10 and the adapter
        // is in edit mode.
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position)
            } else {
                if (payloads[0] == 10 && !normalMode) {
                    holder.setVisible(R.id.checkIv, true)
                    holder.setSelected2(
                        R.id.checkIv,
                        items[position].selected
                    )
                }
            }
        }


        override fun getItemCount(): Int = items.size

        fun setOnSelectionCountChanged(listener: ((Int) -> Unit)?) {
            selectionListener = listener
        }

        fun setEditMode(normalMode: Boolean) {
            this.normalMode = normalMode
        }

    }

    /**
     * The adapter is filled before the base class receives it, so its first layout already uses
     * the new items.
     */
    fun setData(list: List<SeriesUiItemState>) {
        seriesAdapter.setItems(list)
        super.setData(list, seriesAdapter)
    }

    fun setOnSelectChanged(onSelectChanged: (count: Int) -> Unit) {
        seriesAdapter.setOnSelectionCountChanged(onSelectChanged)
    }

    /**
     * Only flips the flag and sends no notification, so check icons appear on rows when they are
     * next bound; calling it before setData ensures every row shows them.
     */
    fun switchToEditMode(){
       seriesAdapter.setEditMode(false)
    }

    fun selectAll(){
        seriesAdapter.selectAllItems()
    }

    fun hiddenTitle(){
        ViewUtils.hide(findViewById<TextView>(R.id.serialLabelTv))
        ViewUtils.hide(findViewById<View>(R.id.serialLabelDivider))
    }

    /**
     * Returns a snapshot, so later selection changes do not alter the returned list.
     */
    fun selectedItems(): List<SeriesUiItemState> {
        return seriesAdapter.getSelectedItems()
    }
    fun isSelectAll(): Boolean = seriesAdapter.isAllSelected()

}
