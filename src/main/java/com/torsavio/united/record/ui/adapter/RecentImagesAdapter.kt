/*
 * Binds recent media items into square grid cells showing a thumbnail, a video duration and a GIF
 * label, and supports multi-selection in an edit mode. The shared editStatus LiveData holds the
 * mode. The observer registered in init clears the selection on every mode change. toggleItem
 * turns the mode off when the last item is deselected. The selection lives in selectedItems, and
 * every change reports its size through onItemCheckedListener. Outside edit mode, a click forwards
 * the whole list and the tapped position to onClickItemListener.
 */
package com.torsavio.united.record.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.cloudfile.utils.FileType
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.util.time.TimeUtils
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.view.RecentImagesSectionFactory
import com.torsavio.united.widget.ViewUtils
import com.cyviren.compass.base.imageloader.ImageViewLoader
import com.cyviren.compass.business.widget.TimelineSelectedAnimalHelper
import com.cyviren.compass.business.widget.paging.TimelineUniversalItemView

@Tag("RecentImagesAdapter")
open class RecentImagesAdapter(
    private val editStatus: MutableLiveData<Boolean>,
    owner: LifecycleOwner,
    private val activity: FragmentActivity,
    private val onClickItemListener: (
        allDataList: List<RecentMediaDataItem>,
        position: Int
    ) -> Unit
) : RecyclerView.Adapter<RecentImagesAdapter.ViewHolder>() {
    /**
     * Replaced wholesale by setItems. Positions handed to the click listener index into this list.
     */
    private var items: List<RecentMediaDataItem> = emptyList()

    private var onItemCheckedListener: (checkedCount: Int) -> Unit = {}

    /**
     * Membership uses contains and remove, so equality of RecentMediaDataItem decides whether two
     * entries count as the same selection.
     */
    private val selectedItems = mutableListOf<RecentMediaDataItem>()

    private val whiteColor by lazy { ContextCompat.getColor(activity, com.valnetec.drive.R.color.white) }
    private val selectionHelper by lazy { TimelineSelectedAnimalHelper() }

    init {
        // Any change of the edit mode resets the current selection
        editStatus.observe(owner) {
            selectedItems.clear()
            // Rebinds every row so each selection overlay matches the reset state.
            notifyItemRangeChanged(0, items.size)
            onItemCheckedListener(selectedItems.size)
        }
    }

    /**
     * A null mode value counts as not editing.
     */
    private val isEditMode: Boolean
        get() = editStatus.value ?: false


    private fun toggleItem(item: RecentMediaDataItem?, position: Int) {
        // The mode is set before the item is added, because the init observer clears the selection
        // whenever the mode changes.
        if (!isEditMode) {
            editStatus.value = true
        }
        item?.let {
            if (!selectedItems.contains(it)) {
                selectedItems.add(it)
            } else {
                selectedItems.remove(it)
                // Removing the last selected item leaves edit mode, and the observer then
                // refreshes all rows.
                if (selectedItems.isEmpty()) {
                    editStatus.value = false
                }
            }
        }
        onItemCheckedListener(selectedItems.size)
        notifyItemChanged(position)
    }

    /**
     * Returns the backing mutable list, so callers see later selection changes.
     */
    fun getSelectedItems(): List<RecentMediaDataItem> = selectedItems

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Skips binding when the position is outside the current list.
        val item = items.getOrNull(position) ?: return
        // The height uses the item width, which makes each cell square.
        holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        holder.itemView.layoutParams.height =
            RecentImagesSectionFactory.getItemWidth(holder.itemView.context)
        val cloudFile = item.media
        val isGif = FileType.isSimpleGif(cloudFile.path)
        holder.itemViewUniversal.imgThumbnail?.let {
            ViewUtils.show(it)
            ImageViewLoader.loadImage(
                imageView = it,
                context = holder.itemView.context,
                path = cloudFile.path,
                md5 = cloudFile.md5,
                isLocalFile = cloudFile.isLocalFile(),
            )
        }
        holder.itemViewUniversal.tvDuration?.let {
            val isVideo = cloudFile.category == com.cyviren.compass.ui.cloudfile.FileCategory.VIDEO.ordinal
            // The label is visible only for video items with a positive duration. Its text is
            // still set in every case.
            ViewUtils.setVisible(it, isVideo && cloudFile.duration > 0L)
            it.text = TimeUtils.formatDuration(cloudFile.duration, false)
            it.setTextColor(whiteColor)
        }
        holder.itemViewUniversal.tvGif?.let {
            ViewUtils.setVisible(it, isGif)
        }
        // The overlay state comes from the current mode and from whether this item is in
        // selectedItems.
        selectionHelper.updateSelection(
            isEditMode, selectedItems.contains(item), holder.itemView,
            holder.itemViewUniversal.imgSelectedStatusView,
            holder.itemViewUniversal.imgThumbnail,
            RecentImagesSectionFactory.getItemWidth(activity),
            0.04f
        )
        // The lambda captures the item and position at bind time. The position is passed on so
        // toggleItem can refresh just that row.
        holder.itemView.setOnClickListener {
            if (isEditMode) {
                toggleItem(item, position)
            } else {
                onClickItemListener(items, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(com.valnetec.drive.R.layout.item_universal_timeline_data_record, parent, false)
        )
    }


    fun setItems(newItems: List<RecentMediaDataItem>) {
        items = newItems
        // Existing selections are kept. Only the first newItems.size positions are notified.
        notifyItemRangeChanged(0, items.size)
    }

    /**
     * Compares counts only. With 5 items and 5 selected, this is true and selectAll clears the
     * selection. With an empty list and no selection, it is also true.
     */
    private val isAllSelected: Boolean
        get() = selectedItems.size == itemCount

    // Selects every item, or clears the selection when all are already selected
    fun selectAll() {
        // Both branches notify every row and then report the new count, which is 0 when clearing
        // or items.size when selecting.
        if (isAllSelected) {
            selectedItems.clear()
            items.forEachIndexed { index, _ ->
                notifyItemChanged(index)
            }
        } else {
            selectedItems.clear()
            items.forEachIndexed { index, item ->
                selectedItems.add(item)
                notifyItemChanged(index)
            }
        }
        onItemCheckedListener(selectedItems.size)
    }

    fun setOnItemCheckedListener(listener: (checkedCount: Int) -> Unit) {
        onItemCheckedListener = listener
    }

    @Tag("ViewHolder")
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder on first access and then cached.
         */
        val itemViewUniversal by lazy { itemView.findViewById<TimelineUniversalItemView>(com.valnetec.drive.R.id.itemView) }
    }
}
