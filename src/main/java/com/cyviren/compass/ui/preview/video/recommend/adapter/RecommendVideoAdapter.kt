/*
 * Shows recommended videos in a RecyclerView with one extra "no more" footer row, and tracks which
 * video the user picked. setItems and clearItems fill or empty the backing list. onBindViewHolder
 * draws each row and marks the selected one. A row tap or selectNext moves the selection, rebinds
 * every row and reports the new choice to the listener. The selection is kept both as
 * selectedItem, for highlighting, and as selectedPosition, for stepping forward, and every path
 * that changes one changes the other.
 */
package com.cyviren.compass.ui.preview.video.recommend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnetec.drive.R
import com.torsavio.united.core.util.time.TimeUtils
import com.cyviren.compass.business.widget.common.BaseViewHolder
import com.cyviren.compass.ui.preview.video.OnVideoSelectChangeListener
import com.cyviren.compass.ui.preview.video.recommend.response.RecommendVideoItem
import com.cyviren.compass.ui.preview.video.recommend.response.isSeries

/**
 * 推荐的视频列表适配器
 * */
class RecommendVideoAdapter(
    private val context: Context?,
    private val listener: OnVideoSelectChangeListener?
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * Backing list: positions 0 to lastIndex map straight onto it, and the footer sits one
     * position past its end.
     */
    private val items = mutableListOf<RecommendVideoItem>()
    /**
     * Compared with data class equality when binding, so any item whose three constructor fields
     * equal the selected one's is highlighted too.
     */
    private var selectedItem: RecommendVideoItem? = null

    /**
     * Index of the selection in items, or -1 when nothing is selected; selectNext steps forward
     * from it.
     */
    private var selectedPosition = -1

    /**
     * View type 0 gets the video row layout, and any other type gets the footer layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(if (viewType == 0) {
            R.layout.video_item_recommend
        } else {
            R.layout.video_item_no_more
        }, parent, false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Footer rows (type 1) need no binding, so only type 0 is handled.
        when (getItemViewType(position)) {
            0 -> {
                // If any of the four views is missing, the row is left unbound.
                val tvVideoName: TextView = holder.findViewOrNull(R.id.tvVideoName) ?: return
                val tvDuration: TextView = holder.findViewOrNull(R.id.tvDuration) ?: return
                val tvVideoType: TextView = holder.findViewOrNull(R.id.tvVideoType) ?: return
                val tvVideoFrom: TextView = holder.findViewOrNull(R.id.tvVideoFrom) ?: return
                val itemData = items[position]
                tvVideoName.text = itemData.shareInfo.fileName
                // Series show an update text built from tvCnt; other videos show a formatted
                // running time.
                if (itemData.isSeries()) {
                    tvVideoType.setText(R.string.recommend_item_tv_type)
                    tvDuration.text = context?.resources?.getString(
                        if (itemData.resourceInfo.isRecentlyUpdate()) {
                            R.string.recommend_item_update_recently
                        } else {
                            R.string.recommend_item_update_not_recently
                        }, itemData.resourceInfo.tvCnt
                    )
                } else {
                    tvVideoType.setText(R.string.recommend_item_film_type)
                    // duration is multiplied by 1000L in Long arithmetic, so a value of 90 is
                    // passed as 90000.
                    tvDuration.text = TimeUtils.formatDuration(itemData.shareInfo.duration * 1000L, true)
                }
                tvVideoFrom.text = context?.getString(R.string.recommend_item_from, itemData.shareUser.userName)
                // Recycled holders keep their last state, so the selected flag is set on the
                // chosen row and cleared on every other row.
                if (selectedItem == itemData) {
                    tvVideoName.isSelected = true
                    tvDuration.isSelected = true
                    tvVideoType.isSelected = true
                    tvVideoFrom.isSelected = true
                } else {
                    tvVideoName.isSelected = false
                    tvDuration.isSelected = false
                    tvVideoType.isSelected = false
                    tvVideoFrom.isSelected = false
                }
                // Tapping the already selected row does nothing. Otherwise the selection moves
                // here and all rows are rebound to move the highlight. The listener then gets the
                // position, the item and whether a later item exists: with 3 items, position 1
                // gives true and position 2 gives false.
                holder.itemView.setOnClickListener {
                    if (selectedItem == itemData) {
                        return@setOnClickListener
                    }
                    selectedItem = itemData
                    selectedPosition = position
                    notifyDataSetChanged()
                    listener?.onVideoSelectChanged(
                        position,
                        itemData,
                        position < items.lastIndex
                    )
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any position past the last item is the footer.
        return if (position < items.size) {
            0
        } else {
            1 // 底部“没有更多”提示
        }
    }

    /**
     * An empty list shows no rows at all, not even the footer; 4 items give 5 rows, with the
     * footer at position 4.
     */
    override fun getItemCount() = if (items.isEmpty()) {
        0
    } else {
        items.size + 1
    }

    /**
     * Replaces the contents, treating null as empty. The selection fields are left as they were;
     * only clearItems resets them.
     */
    fun setItems(list: List<RecommendVideoItem>?) {
        items.clear()
        list?.let {
            items += it
        }
        notifyDataSetChanged()
    }

    fun clearItems() {
        selectedItem = null
        selectedPosition = -1
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Moves the selection one item forward and notifies the listener as a tap would. It returns
     * false with no change when nothing is selected or the last item is already selected: with 3
     * items and selectedPosition 2, 3 >= 3 returns false.
     */
    fun selectNext(): Boolean {
        if (selectedPosition == -1) return false

        if (selectedPosition < 0
            || selectedPosition + 1 >= items.size
        ) return false
        selectedPosition++
        selectedItem = items[selectedPosition]
        notifyDataSetChanged()
        listener?.onVideoSelectChanged(
            selectedPosition,
            items[selectedPosition],
            selectedPosition < items.lastIndex
        )
        return true
    }

}
