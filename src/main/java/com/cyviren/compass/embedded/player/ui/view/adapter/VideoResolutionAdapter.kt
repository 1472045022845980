/*
 * Shows a list of resolution choices in a RecyclerView, as either vertical text buttons or
 * horizontal background-styled buttons, and tracks which one is selected. The index of the
 * selected row is cached in selectedPosition and kept in step with each item's isSelected flag by
 * the init block, replaceData and selectItem. A row click only reports the item and its index to
 * itemClick; the highlighted row changes only when the caller then calls selectItem.
 */
package com.cyviren.compass.embedded.player.ui.view.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.cyviren.compass.embedded.player.model.ResolutionData
import com.torsavio.united.core.util.mainthread.MainHandlerHolder

/**
 * Every row uses the single itemViewType given here, so one adapter never mixes the vertical and
 * horizontal styles.
 */
class VideoResolutionAdapter(
    dataList: MutableList<ResolutionData>,
    private val itemViewType: Int,
    private val itemClick: ((resolution: ResolutionData, index: Int) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object the caller passed in, not a copy, so replaceData's clear and
     * addAll also change the caller's list.
     */
    private val resolutions = dataList
    /**
     * A value of -1 means no row is selected.
     */
    private var selectedPosition = -1

    /**
     * Only the first flagged item is recorded; for flags [false, true, true] selectedPosition
     * becomes 1.
     */
    init {
        for ((idx, resolution) in resolutions.withIndex()) {
            if (resolution.isSelected) {
                selectedPosition = idx
                break
            }
        }
    }

    // 替换数据
    @SuppressLint("NotifyDataSetChanged")
    fun replaceData(newData: Collection<ResolutionData>) {
        // Reset first so that an empty list, or one with no flagged item, leaves the selection at
        // -1.
        selectedPosition = -1
        resolutions.clear()
        if (newData.isNotEmpty()) {
            resolutions.addAll(newData)
        }
        // Scan again because the new items bring their own isSelected flags.
        for ((idx, resolution) in resolutions.withIndex()) {
            if (resolution.isSelected) {
                selectedPosition = idx
                break
            }
        }
        notifyDataSetChanged()
    }

    /**
     * selected must be within 0 until size, or resolutions[selected] throws; choosing the current
     * row again just refreshes it.
     */
    fun selectItem(selected: Int) {
        val preSelected = selectedPosition
        // The range check skips clearing when nothing was selected (-1), or when a stale index
        // lies past the end of the list.
        val isUnselect = selectedPosition >= 0 && selectedPosition < resolutions.size
        // 取消之前的选中状态
        if (isUnselect) {
            val preSelectResolution = resolutions[selectedPosition]
            preSelectResolution.isSelected = false
        }

        // 设置选中的状态
        val selectResolution = resolutions[selected]
        selectResolution.isSelected = true
        // selectedPosition is recorded at once, and the posted block refreshes the previous row
        // and the new one.
        selectedPosition = selected
        // Example: with row 2 selected, selectItem(0) clears row 2's flag and sets row 0's, then
        // the posted block refreshes rows 2 and 0 using the captured indexes.
        MainHandlerHolder.mainHandler.post {
            if (isUnselect) {
                notifyItemChanged(preSelected)
            }
            notifyItemChanged(selected)
        }
    }

    override fun getItemCount(): Int {
        return resolutions.size
    }

    override fun getItemViewType(position: Int): Int {
        return this.itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val resolution = resolutions[position]
        if (holder is VerticalViewHolder) {
            holder.bind(resolution, position)
        } else if (holder is HorizontalViewHolder) {
            holder.bind(resolution, position)
        }
    }

    /**
     * View type 101 inflates the vertical layout; any other value falls back to the horizontal
     * one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 101 为竖向列表样式
        return if (viewType == 101) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_bottom_bar_resolution, parent, false)
            VerticalViewHolder(view, itemClick)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_horizontal_resolution, parent, false)
            HorizontalViewHolder(view, itemClick)
        }
    }

    /**
     * Shows the selection through text colour: the highlight colour when selected, white
     * otherwise.
     */
    class VerticalViewHolder(itemView: View, private val itemClick: ((resolution: ResolutionData, index: Int) -> Unit)?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each holder reads the colour lazily, once, from the application's resources.
         */
        private val selectTextColor by lazy {
            BaseShellApplication.getInstance().resources.getColor(R.color.color_0797c4)
        }

        private val unselectTextColor by lazy {
            BaseShellApplication.getInstance().resources.getColor(R.color.white)
        }

        fun bind(item: ResolutionData, index: Int) {
            // The listener is set again on every bind so that it reports the item and index this
            // holder currently shows.
            itemView.setOnClickListener { onItemClick(this, item, index, it) }
            // If the root view is not a Button, only the click listener is set.
            val button = itemView as? Button ?: return
            button.text = item.name
            if (item.isSelected) {
                button.setTextColor(selectTextColor)
            } else {
                button.setTextColor(unselectTextColor)
            }
        }

        private fun onItemClick(holder: VerticalViewHolder, resolution: ResolutionData, index: Int, view: View) {
            holder.itemClick?.invoke(resolution, index)
        }

    }

    /**
     * Shows the selection by swapping the button's background drawable, not its text colour.
     */
    class HorizontalViewHolder(private val view: View, private val itemClick: ((resolution: ResolutionData, index: Int) -> Unit)?) : RecyclerView.ViewHolder(view) {
        fun bind(item: ResolutionData, index: Int) {
            view.setOnClickListener { onItemClick(this, item, index, it) }
            val button = view as? Button ?: return
            button.text = item.name
            if (item.isSelected) {
                button.setBackgroundResource(R.drawable.video_switch_rb_selected)
            } else {
                button.setBackgroundResource(R.drawable.selector_video_speed_button)
            }
        }

        /**
         * With a null itemClick, clicks are ignored.
         */
        private fun onItemClick(holder: HorizontalViewHolder, resolution: ResolutionData, index: Int, view: View) {
            holder.itemClick?.invoke(resolution, index)
        }
    }
}
