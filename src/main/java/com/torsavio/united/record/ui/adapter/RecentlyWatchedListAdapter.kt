/*
 * Feeds a sectioned list of recently watched videos to a RecyclerView, with an edit mode in which
 * rows can be checked. Click handlers from the holder factory call clickCheckItem, which records
 * checked videos in checkedItems and reports the count through onItemCheckedListener. The bind
 * methods read that map and the shared edit-status LiveData to draw each row. Every change of that
 * LiveData clears the selection. Attaching to a RecyclerView also hooks exposure tracking to its
 * scrolling.
 */
package com.torsavio.united.record.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.record.model.RecentlyVideoSection
import com.torsavio.united.record.model.RecentlyWatchedVideo
import com.torsavio.united.record.ui.view.RecentlyWatchedListVHFactory
import com.torsavio.united.record.util.ResourceExposureEventTrace
import com.torsavio.united.record.util.RvScrollChangeManager
import com.torsavio.united.record.widget.SectionListAdapter
import com.torsavio.united.record.widget.SectionWrapper

/**
 * 描述:最近观看视频列表的数据适配器
 */
class RecentlyWatchedListAdapter(
    private val editStatus: MutableLiveData<Boolean>,
    owner: LifecycleOwner,
    sectionItemList: List<RecentlyVideoSection>?,
    viewHolderFactory: RecentlyWatchedListVHFactory,
    onClickItemListener: (SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>) -> Unit
) : SectionListAdapter<RecentlyVideoSection, RecentlyWatchedVideo, RecyclerView.ViewHolder, RecyclerView.ViewHolder>(
    sectionItemList
) {
    private val exposureTrace = ResourceExposureEventTrace.createTrace()
    private val scrollChangeManager by lazy { RvScrollChangeManager() }

    // 用于 SectionViewHolder 和列表子项 ViewHolder的创建。其中 SectionViewHolder 不需要回调其他东西。
    private val sectionViewHolderFactory = viewHolderFactory.createSectionFactory()
    /**
     * Data holders get both the caller's click listener and clickCheckItem, which receives the
     * tapped row's wrapper and adapter position.
     */
    private val dataViewHolderFactory =
        viewHolderFactory.createDataFactory(onClickItemListener, this::clickCheckItem)

    /**
     * Adapter position of the row checked by the last click, or -1 when there is none; setting it
     * to -1 through setCheckedPosition also empties checkedItems.
     */
    private var checkedPosition = -1
    /**
     * Checked videos keyed by cloud file id for cloud files and by resource id otherwise, so a
     * video added twice is held once.
     */
    val checkedItems: MutableMap<Long, RecentlyWatchedVideo> = mutableMapOf()
    var onItemCheckedListener: (Int) -> Unit = {}

    init {
        // The observer is tied to the owner's lifecycle and is also called with the current value
        // when the owner becomes active.
        editStatus.observe(owner, ::onEditStatusChanged)
    }

    /** 编辑状态发生变化 */
    private fun onEditStatusChanged(isEditModel: Boolean?) {
        // Entering or leaving edit mode drops every selection, redraws all rows and reports a
        // count of zero.
        checkedItems.clear()
        setCheckedPosition(-1)
        notifyItemRangeChanged(0, getItems().size)
        onItemCheckedListener.invoke(checkedItems.size)
    }

    /** 是否处于编辑状态  */
    private val isEditMode get() = editStatus.value ?: false

    /** 是否所有item都是已选状态 */
    private val isAllItemsChecked
        get() = checkedItems.size == itemCount - getItems().count { it.isSectionItem }

    /**
     * Acts as single selection. Clicking an unchecked row A stores it and sets checkedPosition.
     * Clicking A again empties the map and resets the position. Clicking B while A is checked
     * clears A, refreshes A's row, then stores B.
     */
    private fun clickCheckItem(
        item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
        pos: Int
    ) {
        // If the owner is active, setting the value runs onEditStatusChanged at once, so any
        // earlier selection is cleared before this click is applied.
        if (!isEditMode) editStatus.value = true
        // A header row only switches edit mode on and is never checked.
        if (item.isSectionItem) return
        // 没有可用 id 的条目不改变选中状态,但仍通知监听器并刷新
        run {
            val child = item.child ?: return@run
            val checked = if (child.isCloudFile()) {
                checkedItems[child.cloudFile!!.id] != null
            } else {
                checkedItems[child.itemData?.resourceInfo?.id ?: return@run] != null
            }
            if (checkedPosition >= 0) {
                checkedItems.clear()
                runCatching { notifyItemChanged(checkedPosition) }
                setCheckedPosition(-1)
            }
            if (!checked) {
                if (child.isCloudFile()) {
                    val id = child.cloudFile!!.id
                    val remove = checkedItems.remove(id)
                    if (remove == null) {
                        checkedItems[id] = child
                        setCheckedPosition(pos)
                    } else if (checkedItems.isEmpty()) editStatus.value = false
                } else {
                    val id = child.itemData?.resourceInfo?.id ?: return
                    val remove = checkedItems.remove(id)
                    if (remove == null) {
                        checkedItems[id] = child
                        setCheckedPosition(pos)
                    } else if (checkedItems.isEmpty()) editStatus.value = false
                }
            }
        }
        // Reports the new count and redraws the row now held in checkedPosition.
        onItemCheckedListener.invoke(checkedItems.size)
        runCatching { notifyItemChanged(checkedPosition) }
    }

    private fun setCheckedPosition(i: Int) {
        checkedPosition = i
        // Resetting to -1 also empties the map, keeping position and selection in step.
        if (i == -1) checkedItems.clear()
    }

    override fun createChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated without attaching to the parent, because RecyclerView attaches the view itself.
        val itemView = LayoutInflater.from(childViewGroup.context)
            .inflate(dataViewHolderFactory.layoutId, childViewGroup, false)
        // 子类真实的ItemView
        return dataViewHolderFactory.createViewHolder(itemView)
    }

    override fun createSectionViewHolder(
        sectionViewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(sectionViewGroup.context)
            .inflate(sectionViewHolderFactory.layoutId, sectionViewGroup, false)
        // section 分组的ItemView
        return sectionViewHolderFactory.createViewHolder(itemView)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // 监听列表item视图的曝光状态
        exposureTrace.bind(recyclerView, "history", "", "")
        // The manager passes scroll callbacks to the exposure trace so that it can follow rows as
        // they move in and out of view.
        scrollChangeManager.apply {
            attachTo(recyclerView)
            addCallback(exposureTrace.getScrollCallback())
        }
    }

    override fun bindChildViewHolder(
        position: Int,
        childViewHolder: RecyclerView.ViewHolder,
        sectionIndex: Int,
        childIndex: Int,
        childItem: RecentlyWatchedVideo?
    ) {
        (childViewHolder as? SectionViewHolder)?.also {
            // The wrapper is read from the adapter's own list by position rather than taken from
            // childItem; a position past the end skips binding.
            val target = getItems().getOrNull(position) ?: return

            // The id is chosen the same way as the checkedItems keys, so a row with a null id is
            // drawn unchecked.
            val id = if (childItem?.isCloudFile() == true) {
                target.child?.cloudFile?.id
            } else {
                target.child?.itemData?.resourceInfo?.id
            }
            // Only rows that carry itemData are registered for exposure tracking.
            target.child?.itemData?.also { item ->
                exposureTrace.trackView(
                    it.itemView,
                    item,
                )
            }
            if (!target.isSectionItem) {
                val isChecked = id != null && checkedItems.containsKey(id)
                it.bind(position, target, isEditMode, isChecked)
            }
        }
    }

    override fun bindSectionViewHolder(
        position: Int,
        sectionViewHolder: RecyclerView.ViewHolder,
        sectionIndex: Int,
        section: RecentlyVideoSection?,
    ) {
        (sectionViewHolder as? SectionViewHolder)?.also {
            val target = getItems().getOrNull(position) ?: return
            if (target.isSectionItem) {
                // Headers are always drawn as outside edit mode and unchecked.
                it.bind(position, target, false, false)
            }
        }
    }

    /** 全选或全不选 */
    fun toggleSelectAll() {
        // Compares against itemCount minus the header rows. For example, with 7 rows of which 2
        // are headers, everything counts as checked once 5 videos are in the map.
        if (isAllItemsChecked) {
            checkedItems.clear()
            setCheckedPosition(-1)
            getItems().forEachIndexed { index, _ -> notifyItemChanged(index) }
        } else {
            // Select all adds every child row that has a usable id, keyed the same way as in
            // clickCheckItem.
            getItems().forEachIndexed { index, item ->
                if (!item.isSectionItem) {
                    val child = item.child ?: return@forEachIndexed
                    if (child.isCloudFile()) {
                        val id = child.cloudFile!!.id
                        checkedItems[id] = child
                        notifyItemChanged(index)
                    } else {
                        val id = child.itemData?.resourceInfo?.id ?: return@forEachIndexed
                        checkedItems[id] = child
                        notifyItemChanged(index)
                    }
                }
            }
        }
        notifyItemRangeChanged(0, getItems().size)
        onItemCheckedListener.invoke(checkedItems.size)
    }

    /**
     * 描述: section头和列表项的公共父类。
     */
    abstract class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Receives the current edit mode and whether the row's id is in checkedItems; headers
         * always get false for both.
         */
        abstract fun bind(
            position: Int,
            item: SectionWrapper<RecentlyVideoSection, RecentlyWatchedVideo>,
            isEditMode: Boolean,
            checked: Boolean
        )
    }
}
