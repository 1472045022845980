/*
 * Backs a paged grid list in which section rows group data rows, and the user can select data rows
 * one by one, by section or all at once. When a header factory is given, every adapter position is
 * one more than the row's index in currentList, and toDataPosition and toAdapterPosition convert
 * between the two. Selection is one map keyed by data index, and its changes are followed by
 * notify calls so rows rebind, and by onSelectionChanged. Long-clicking a data row enters
 * multi-select mode through setMultiSelected, which clears the selection whenever the mode
 * changes.
 */
package com.cyviren.compass.business.widget.paging

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.core.os.ScreenUtils

/**
 * dataViewFactory is the only required factory; header and footer rows exist only when their
 * factory is given, and section rows fall back to the data factory when sectionViewFactory is
 * null.
 */
@Tag("SelectableSectionPagingAdapter")
class SelectablePagingAdapter<T : PageDelayProvider>(
    private val config: SelectionConfig<T>,
    private val sectionViewFactory: ViewHolderFactory? = null,
    private val dataViewFactory: ViewHolderFactory,
    private val headerFactory: HeaderViewHolderFactory? = null,
    private val footerFactory: HeaderViewHolderFactory? = null,
    private val onItemClick: ((item: T, itemView: View, position: Int) -> Unit)? = null,
    private val onItemLongClick: ((item: T, itemView: View, position: Int) -> Unit)? = null,
    private val onSelectModeChanged: ((selectMode: Boolean) -> Unit)? = null,
    private val onSelectionChanged: (() -> Unit)? = null
) : PagedListAdapter<T, SelectablePagingAdapter.SelectableViewHolder>(config.diffConfig) {

    init {
        // Set in init, before any observer is attached, since RecyclerView refuses the change
        // afterwards; the ids come from getItemId.
        setHasStableIds(true)
    }

    /**
     * recycler item 基类
     */
    abstract class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 绑定数据方法
         * @param position 当前项在列表中的位置，从 0 开始
         * @param item 需要绑定到视图的数据项
         * @param selectedAll 是否处于多选模式
         * @param selectedStatus 当前项的选中状态
         */
        abstract fun bind(
            position: Int,
            item: PageDelayProvider?,
            selectedAll: Boolean,
            selectedStatus: SelectedStatus
        )
    }

    /**
     * SECTION_ITEM - 分组条目
     * DATA_ITEM - 素材条目
     * HEADER_ITEM - 头部区域
     * FOOTER_ITEM - 尾部区域
     */
    private val ITEM_TYPE_CONSTANTS = listOf(1, 2, 3, 4)
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * getSpanSize.
     */
    private val SECTION_ITEM = ITEM_TYPE_CONSTANTS[0]
    private val DATA_ITEM = ITEM_TYPE_CONSTANTS[1]
    private val HEADER_ITEM = ITEM_TYPE_CONSTANTS[2]
    private val FOOTER_ITEM = ITEM_TYPE_CONSTANTS[3]

    /**
     * itemViewHeight defaults to the width of one of spanSize columns after removing the dividers
     * between them: a 1080-pixel screen, spanSize 3 and divider 6 give (1080 - 2 * 6) / 3 = 356.
     * multiSelected decides whether multi-select mode may be entered at all.
     */
    data class SelectionConfig<T>(
        val context: Context,
        val diffConfig: AsyncDifferConfig<T>,
        val itemDividerWidth: Int,
        val multiSelected: Boolean = false,
        val spanSize: Int = 3,
        val maxSelectedCount: Int = 1000,
        val itemViewHeight: Int = (ScreenUtils.getScreenWidth(context) - (spanSize - 1) * itemDividerWidth) / spanSize
    )

    /**
     * 现在选中的
     */
    private val selectedMap = LinkedHashMap<Int, SectionItem<*>>()

    /**是否是展示
     * 多选模式
     */
    private var multiSelected = false

    private fun bindSelectableItem(
        holder: SelectableViewHolder,
        position: Int,
        item: T?
    ) {
        // Read once per bind and captured by the click listener below; the listener stays current
        // only because each toggle calls notifyItemChanged, which rebinds the row and captures the
        // new state.
        val isSelectedBefore = selectedMap.containsKey(position.toDataPosition())
        when (item) {
            is SectionItem<*> -> {
                if (multiSelected) {
                    holder.itemView.setOnClickListener {
                        // When the map already holds maxSelectedCount entries, a click on an
                        // unselected row adds nothing but still notifies.
                        if (isSelectedBefore) {
                            selectedMap.remove(position.toDataPosition())
                        } else if (selectedMap.size < config.maxSelectedCount) {
                            selectedMap[position.toDataPosition()] = item
                        }

                        notifyItemChanged(position.toDataPosition())
                        // The section row at item.section.start is refreshed too, so its all,
                        // partial or none state follows the change.
                        notifyItemChanged(item.section.start)
                        onSelectionChanged?.invoke()
                    }
                    holder.itemView.setOnLongClickListener {
                        onItemLongClick?.invoke(item, holder.itemView, position.toDataPosition())
                        true
                    }
                } else {
                    holder.itemView.setOnClickListener {
                        onItemClick?.invoke(item, holder.itemView, position.toDataPosition())
                    }
                    // A long click in normal mode enters multi-select with this row as the first
                    // selection, and rebinds all rows so each listener switches to the
                    // multi-select branch.
                    holder.itemView.setOnLongClickListener {
                        setMultiSelected(true)
                        selectedMap[position.toDataPosition()] = item
                        notifyDataSetChanged()
                        onItemLongClick?.invoke(item, holder.itemView, position.toDataPosition())

                        onSelectionChanged?.invoke()
                        true
                    }
                }
            }

            else -> {
                // Placeholders and other types get a no-op click listener and no long click,
                // replacing listeners left from the recycled view's earlier binding.
                holder.itemView.setOnClickListener { }
                holder.itemView.setOnLongClickListener(null)
            }
        }

        // Data rows are only ever shown as fully selected or not selected.
        holder.bind(
            position = position.toDataPosition(),
            item = item,
            selectedAll = multiSelected,
            selectedStatus = if (isSelectedBefore) SelectedStatus.ALL else SelectedStatus.NO_ONE,
        )
    }

    private fun <D : PagingSection> bindSectionItem(
        holder: SelectableViewHolder,
        position: Int,
        item: D
    ) {
        if (multiSelected) {
            // Computed at bind time; the click below decides between clearing and filling from
            // this snapshot.
            val selectedStatus = getSectionSelectedStatus(item.start, item.end)
            holder.itemView.setOnClickListener {
                if (selectedStatus.isSelected()) {
                    // Clears the section row's own index and every data index from start to end,
                    // inclusive.
                    for (index in item.start..item.end) {
                        selectedMap.remove(index)
                        notifyItemChanged(index)
                    }
                } else {
                    // Fills from start up to end, inclusive, capped at start + maxSelectedCount:
                    // start 4 and end 9 slice indexes 4..9, the section row at 4 is skipped as it
                    // is no SectionItem, and 5..9 are added while the map has room.
                    val sectionSize = item.end
                    val last = minOf(item.start + config.maxSelectedCount, sectionSize)

                    val list = currentList
                    list ?: return@setOnClickListener
                    // Nothing is selected when the last index lies past the loaded list.
                    if (last >= list.size) {
                        return@setOnClickListener
                    }

                    list.slice(item.start..last).forEachIndexed { index, any ->
                        if (any is SectionItem<*> && selectedMap.size < config.maxSelectedCount) {
                            selectedMap[item.start + index] = any
                            notifyItemChanged(item.start + index)
                        }
                        notifyItemChanged(item.start)
                    }
                }

                onSelectionChanged?.invoke()
            }
        } else {
            // Section rows ignore clicks outside multi-select mode.
            holder.itemView.setOnClickListener {
            }
        }
        holder.bind(
            position = position.toDataPosition(),
            item = item,
            selectedAll = multiSelected,
            selectedStatus = if (multiSelected) getSectionSelectedStatus(
                item.start,
                item.end
            ) else SelectedStatus.NO_ONE
        )
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        // do nothing
        if (isHeaderPosition(position)) {
            return
        }

        // do nothing
        if (isFooterPosition(position)) {
            return
        }

        // A null item is an unloaded placeholder and is bound as a data row; item types other than
        // SectionItem and PagingSection are not bound.
        val item = getItem(position.toDataPosition())
        when (item) {
            // 选择条目
            is SectionItem<*>, null -> {
                bindSelectableItem(holder, position, item)
            }

            // 分组条目
            is PagingSection -> {
                bindSectionItem(holder, position, item)
            }
        }
    }

    /**
     * 计算组内全选/取消全选的状态
     */
    private fun getSectionSelectedStatus(
        start: Int,
        end: Int
    ): SelectedStatus {
        var allSelect = 0

        var allUnSelected = 0

        // Only the data rows start+1..end are checked, at most maxSelectedCount + 1 of them. For
        // start 0 and end 5 it checks 1..5; with 1 and 2 selected and 3 not, index 3 returns
        // NOT_ALL at once. An empty range, as when end equals start, gives NO_ONE.
        val max = minOf(start + 1 + config.maxSelectedCount, end)

        // 判断所有条目是否全部选中
        for (index in start + 1..max) {
            if (selectedMap.containsKey(index)) {
                allSelect += 1
            } else {
                allUnSelected += 1
            }

            if (allSelect > 0 && allUnSelected > 0) {
                return SelectedStatus.NOT_ALL
            }
        }

        return if (allSelect == 0) SelectedStatus.NO_ONE else SelectedStatus.ALL
    }

    private fun isFooterPosition(position: Int): Boolean {
        // The footer is the last adapter row, after any header and all data rows.
        return footerFactory != null && position == itemCount - 1
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return headerFactory != null && position == 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        // Header and footer factories build their own views without the parent.
        if (viewType == HEADER_ITEM && headerFactory != null) {
            return headerFactory.createViewHolder()
        }

        if (viewType == FOOTER_ITEM && footerFactory != null) {
            return footerFactory.createViewHolder()
        }

        // A section type uses the data factory when no section factory is given, and then also
        // gets the data row size below.
        var viewFactory: ViewHolderFactory? = null
        if (viewType == SECTION_ITEM) {
            viewFactory = sectionViewFactory
        }

        // section view holder factory not exist
        if (viewFactory == null) {
            viewFactory = dataViewFactory
        }

        val view = LayoutInflater
            .from(parent.context)
            .inflate(viewFactory.viewType, parent, false)

        // Only data rows are forced to full cell width and the height computed in config.
        if (viewFactory == dataViewFactory) {
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams.height = config.itemViewHeight
        }

        return viewFactory.createViewHolder(view)
    }

    fun Int.toAdapterPosition(): Int {
        // Adds one for the header to turn a data index into an adapter position; toDataPosition
        // below undoes it. As member extensions they need this adapter as receiver, which the two
        // functions after them avoid.
        return if (headerFactory != null) this + 1 else this
    }

    fun Int.toDataPosition(): Int {
        return if (headerFactory != null) this - 1 else this
    }

    // The same conversions for callers outside the adapter
    @JvmName("adapterPositionOf")
    fun toAdapterPosition(position: Int): Int = position.toAdapterPosition()

    @JvmName("dataPositionOf")
    fun toDataPosition(position: Int): Int = position.toDataPosition()

    /**
     * position is a data index; section rows, placeholders and indexes past the list are ignored.
     */
    fun setItemSelected(position: Int, value: Boolean) {
        val item = currentList?.getOrNull(position)

        if (item !is SectionItem<*>) {
            return
        }

        if (value) {
            selectedMap[position] = item
        } else {
            selectedMap.remove(position)
        }

        notifyItemChanged(position)
        notifyItemChanged(item.section.start)

        onSelectionChanged?.invoke()
    }

    override fun getItemCount(): Int {
        // super.getItemCount() is the paged list size; the header and the footer each add one row.
        var size = super.getItemCount()
        // add header and footer count
        size += if (headerFactory != null) 1 else 0
        size += if (footerFactory != null) 1 else 0

        return size
    }

    /**
     * Stable ids come from delayMillis, so it must be unique per loaded item. Rows without a
     * loaded item (header, footer and unloaded placeholders) take a negative id from their
     * adapter position.
     */
    override fun getItemId(position: Int): Long {
        // With a header, adapter position 0 looks up index -1, gets null and takes id -1; an
        // unloaded placeholder at position 3 takes -4.
        return currentList?.getOrNull(position.toDataPosition())?.delayMillis ?: -(position + 1).toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return HEADER_ITEM
        }

        if (isFooterPosition(position)) {
            return FOOTER_ITEM
        }

        // Unloaded placeholders are typed as data rows, so they take one grid cell like the row
        // that will replace them.
        return when (currentList?.getOrNull(position.toDataPosition())) {
            // data
            is SectionItem<*>, null -> DATA_ITEM

            // section
            else -> SECTION_ITEM
        }
    }

    /**
     * 全选或反选列表
     */
    fun toggleSelectAll() {
        if (isSelectedAll()) {
            selectedMap.clear()
        } else {
            // Selects SectionItems in list order until min(list size, maxSelectedCount) entries
            // are held; for 10 rows of which 2 are section rows and a max of 1000, the limit is
            // 10, so all 8 data rows are added.
            val size = super.getItemCount()

            // 最多选择 maxSelectedCount 个
            val last = minOf(size, config.maxSelectedCount)

            // 先清空
            selectedMap.clear()

            val list = currentList

            // An empty or missing list leaves the selection empty but still notifies listeners.
            if (list == null || list.isEmpty()) {
                onSelectionChanged?.invoke()
                notifyDataSetChanged()
                return
            }

            for (index in list.indices) {
                // max selected count
                if (selectedMap.size >= last) {
                    break
                }

                val item = list.getOrNull(index)
                if (item is SectionItem<*>) {
                    selectedMap[index] = item
                }
            }
        }

        onSelectionChanged?.invoke()
        notifyDataSetChanged()
    }

    /**
     * A live view of the map, in the order rows were selected, since the map keeps insertion
     * order.
     */
    val selectedItems: Collection<SectionItem<*>>
        get() = selectedMap.values

    fun getSpanSize(position: Int, spanSize: Int): Int {
        // For a grid span lookup: data and placeholder rows take one span, while header, footer
        // and section rows take the full width.
        return if (getItemViewType(position) == DATA_ITEM) 1 else spanSize
    }

    fun isMultiSelected(): Boolean {
        return this.multiSelected
    }

    fun isSelectedAll(): Boolean {
        // Each section with any selected row counts once, standing for its section row: one
        // section row and three data rows (size 4) with all three selected give 3 + 1 = 4, so the
        // list counts as all selected. Reaching maxSelectedCount also counts as all.
        val sectionSet = selectedMap.values.asSequence()
            .map { it.section.start }
            .toSet()

        return super.getItemCount() != 0
                && (
                selectedMap.size + sectionSet.size >= super.getItemCount() ||
                        selectedMap.size + sectionSet.size >= config.maxSelectedCount
                )
    }

    private val wrappedObservers =
        HashMap<RecyclerView.AdapterDataObserver, RecyclerView.AdapterDataObserver>()

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // Each observer is wrapped with the header offset, 1 or 0, and the wrapper is remembered,
        // so unregistering the same observer removes the wrapper.
        val wrapped = OffsetAdapterDataObserver(
            observer, if (headerFactory != null) 1 else 0
        )
        wrappedObservers[observer] = wrapped
        super.registerAdapterDataObserver(wrapped)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // An observer never wrapped here is passed through unchanged.
        super.unregisterAdapterDataObserver(wrappedObservers.remove(observer) ?: observer)
    }

    fun setMultiSelected(value: Boolean) {
        // Asking for the current mode changes nothing, including the selection.
        if (multiSelected == value) {
            return
        }

        // The selection is dropped when the mode changes, and also when config refuses
        // multi-select; in that case the mode stays off and nothing is notified.
        selectedMap.clear()
        // 没有开启多选模式
        if (value && !config.multiSelected) {
            return
        }
        multiSelected = value
        notifyDataSetChanged()

        onSelectModeChanged?.invoke(value)
    }

    fun clearSelection() {
        selectedMap.clear()
        notifyDataSetChanged()
        onSelectionChanged?.invoke()
    }
}
