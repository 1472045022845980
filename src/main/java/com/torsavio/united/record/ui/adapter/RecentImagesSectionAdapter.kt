/*
 * Drives a sectioned list of recent images in which section headers carry checkboxes and selection
 * is kept per section. Both kinds of view holder come from factories built from the given
 * RecentImagesSectionFactory, and their check callbacks lead into clickCheckItem. A shared
 * editStatus LiveData switches edit mode, and each value its observer receives clears the
 * selection, rebinds every row and reports the count. Selecting a header selects its whole
 * section, so the listener receives the total number of children across all selected sections.
 */
package com.torsavio.united.record.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.united.record.model.RecentImagesSection
import com.torsavio.united.record.model.RecentMediaDataItem
import com.torsavio.united.record.ui.view.RecentImagesSectionFactory
import com.torsavio.united.record.widget.SectionListAdapter
import com.torsavio.united.record.widget.SectionWrapper

/**
 * 近期图片的分组列表适配器
 */
class RecentImagesSectionAdapter(
    private val editStatus: MutableLiveData<Boolean>,
    owner: LifecycleOwner,
    sectionItemList: List<RecentImagesSection>?,
    viewHolderFactory: RecentImagesSectionFactory,
    onClickItemListener: (SectionWrapper<RecentImagesSection, RecentMediaDataItem>) -> Unit,
) : SectionListAdapter<RecentImagesSection, RecentMediaDataItem, RecyclerView.ViewHolder, RecyclerView.ViewHolder>(
    sectionItemList
) {

    /**
     * Builds the header holders, whose checkbox clicks go to clickCheckItem.
     */
    private val sectionFactory: RecentMediaViewHolderFactory =
        viewHolderFactory.createCheckboxFactory(this::clickCheckItem)

    /**
     * Builds the child holders, which get both the outside item click listener and clickCheckItem.
     */
    private val dataFactory: RecentMediaViewHolderFactory =
        viewHolderFactory.createItemFactory(onClickItemListener, this::clickCheckItem)

    /**
     * Keyed by sectionId, so clicking the same header twice removes it again; only whole sections
     * are stored, never single children.
     */
    private val selectedSections = mutableMapOf<Long, RecentImagesSection>()

    private var onItemCheckedListener: (Int) -> Unit = {}

    init {
        // The observer follows the owner's lifecycle, so it stops once the owner is destroyed.
        editStatus.observe(owner) { onEditStatusChanged(it) }
    }

    /**
     * Entering or leaving edit mode always starts from an empty selection; rebinding all rows lets
     * headers redraw with the new isEditMode() value.
     */
    private fun onEditStatusChanged(isEdit: Boolean) {
        selectedSections.clear()
        notifyItemRangeChanged(0, getItems().size)
        onItemCheckedListener(getSelectedChildCount())
    }

    private fun getSelectedChildCount(): Int {
        val list = selectedSections.values
        // For example, two selected sections with 3 and 5 images give 8.
        return list.flatMap { it.rawChildList }.size
    }

    private fun clickCheckItem(
        sectionWrapper: SectionWrapper<RecentImagesSection, RecentMediaDataItem>,
        position: Int
    ) {
        // A check click outside edit mode first turns edit mode on; if the owner is active, the
        // observer runs at once and clears the selection before the toggle below.
        if (!isEditMode()) {
            editStatus.value = true
        }

        // Child rows can switch edit mode on but never change the selection.
        if (!sectionWrapper.isSectionItem) {
            return
        }

        // remove returns null when the section was absent, so absent means add and present means
        // remove; removing the last selected section turns edit mode off.
        sectionWrapper.section?.let { section ->
            if (selectedSections.remove(section.sectionId) == null) {
                selectedSections[section.sectionId] = section
            } else if (selectedSections.isEmpty()) {
                editStatus.value = false
            }
        }
        onItemCheckedListener(getSelectedChildCount())
        notifyItemChanged(position)
    }

    private fun isEditMode() = editStatus.value ?: false

    /**
     * Compares against the number of header rows; with no headers and an empty map this counts as
     * all selected.
     */
    private fun isAllSelected(): Boolean {
        val size = getItems().count { it.isSectionItem }
        return selectedSections.size == size
    }

    override fun createSectionViewHolder(sectionViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(sectionViewGroup.context).inflate(sectionFactory.getLayoutId(), sectionViewGroup, false)
        return sectionFactory.createViewHolder(view)
    }

    override fun createChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(childViewGroup.context).inflate(dataFactory.getLayoutId(), childViewGroup, false)
        return dataFactory.createViewHolder(view)
    }

    fun getSelectedSections() = selectedSections

    /**
     * Sums the children of every header row, whether or not it is selected.
     */
    fun getCheckedItemChildCount() = getItems()
        .filter { it.isSectionItem }
        .mapNotNull { it.section }
        .flatMap { section -> section.rawChildList }
        .size

    fun getSpanSize(position: Int, spanCount: Int): Int {
        // Items of view type 1 take the whole row
        return if (getItemViewType(position) != 1) 1 else spanCount
    }

    /**
     * Child rows are always bound with edit mode and checked state false, whatever the current
     * state.
     */
    override fun bindChildViewHolder(
        position: Int,
        childViewHolder: RecyclerView.ViewHolder,
        sectionPosition: Int,
        childPosition: Int,
        item: RecentMediaDataItem?
    ) {
        if (childViewHolder is BindableViewHolder) {
            // The wrapper is looked up by adapter position rather than taken from item; an
            // out-of-range position binds nothing.
            val sectionWrapper = getItems().getOrNull(position) ?: return
            if (!sectionWrapper.isSectionItem) {
                childViewHolder.bind(position, sectionWrapper, false, false)
            }
        }
    }

    override fun bindSectionViewHolder(
        position: Int,
        sectionViewHolder: RecyclerView.ViewHolder,
        sectionPosition: Int,
        section: RecentImagesSection?
    ) {
        if (sectionViewHolder is BindableViewHolder) {
            val sectionWrapper = getItems().getOrNull(position) ?: return
            if (sectionWrapper.isSectionItem) {
                // The checkbox state comes from selectedSections; a wrapper without a section
                // shows unchecked.
                sectionViewHolder.bind(position, sectionWrapper, isEditMode(),
                    selectedSections.containsKey(sectionWrapper.section?.sectionId))
            }
        }
    }

    /**
     * If every header is selected, this clears the selection; otherwise it adds every section.
     * editStatus is left unchanged either way.
     */
    fun toggleSelectAll() {
        if (isAllSelected()) {
            selectedSections.clear()
            getItems().forEachIndexed { index, _ -> notifyItemChanged(index) }
        } else {
            getItems().forEachIndexed { index, sectionWrapper ->
                if (sectionWrapper.isSectionItem) {
                    sectionWrapper.section?.let { section ->
                        selectedSections[section.sectionId] = section
                        notifyItemChanged(index)
                    }
                }
            }
        }
        notifyItemRangeChanged(0, getItems().size)
        onItemCheckedListener(getSelectedChildCount())
    }

    fun setOnItemCheckedListener(onCheckChanged: (Int) -> Unit) {
        onItemCheckedListener = onCheckChanged
    }

    /**
     * Contract for the holders made by both factories; rows whose holder is not of this type are
     * left unbound.
     */
    abstract class BindableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(
            position: Int,
            sectionWrapper: SectionWrapper<RecentImagesSection, RecentMediaDataItem>,
            isEditMode: Boolean,
            isSectionItemChecked: Boolean
        )
    }
}
