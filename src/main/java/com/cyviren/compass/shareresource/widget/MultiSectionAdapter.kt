/*
 * Flattens a list of sections into one row list for a RecyclerView. Each section gives an optional
 * header, its children and an optional footer. The whole list may be framed by a top header and
 * top footer, or replaced by a single empty-list row. The rows are built in the constructor and
 * rebuilt by updateSections, which then refreshes the whole view. getItemViewType turns each row's
 * FlatItemType into its integer, onCreateViewHolder maps that integer back to an abstract create
 * method, and onBindViewHolder sends each row to the matching abstract bind method, so subclasses
 * supply only holder creation and binding.
 */
package com.cyviren.compass.shareresource.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag

@Tag("MultiSectionAdapter")
abstract class MultiSectionAdapter<S : Section<C>, C>(
    topHeader: SectionWrapper<S, C>?,
    sectionItemList: List<S>,
    topFooter: SectionWrapper<S, C>?,
    emptyListItem: SectionWrapper<S, C>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Current flattened rows; item count, view type and binding all read this list, and
     * updateSections replaces it by assigning a new list.
     */
    private var sections: List<SectionWrapper<S, C>> =
        buildItems(topHeader, sectionItemList, topFooter, emptyListItem)

    /**
     * Exposes the same list the adapter reads, so a subclass can look up a row by adapter
     * position.
     */
    protected fun getItems(): List<SectionWrapper<S, C>> {
        return sections
    }

    private fun buildItems(
        topHeader: SectionWrapper<S, C>?,
        list: List<S>,
        topFooter: SectionWrapper<S, C>?,
        emptyListItem: SectionWrapper<S, C>?
    ): List<SectionWrapper<S, C>> {

        // A non-null empty-list item takes priority: the result is that single row, and the top
        // header, sections and top footer are ignored.
        if (emptyListItem != null) {
            val sectionWrapper = mutableListOf<SectionWrapper<S, C>>()
            sectionWrapper.add(emptyListItem)
            return sectionWrapper
        }

        val sectionWrapper = mutableListOf<SectionWrapper<S, C>>()

        topHeader?.let {
            sectionWrapper.add(it)
        }

        // Rows are appended in this order: top header, then each section's rows in list order with
        // its list index as sectionPosition, then top footer. For example, a header, two sections
        // with 2 and 1 children and no section headers or footers, and a footer give 5 rows at
        // positions 0 to 4.
        list.forEachIndexed { index, item ->
            sectionWrapper.addAll(buildSectionItems(item, index))
        }

        topFooter?.let {
            sectionWrapper.add(it)
        }

        return sectionWrapper
    }

    /**
     * Builds one section's rows in order: optional header, one row per child, then optional
     * footer, all created with selected set to false.
     */
    private fun buildSectionItems(section: S, sectionPosition: Int): List<SectionWrapper<S, C>> {

        val businessPosition: Int = section.businessPosition()

        // businessPosition picks a single child row type for all children of this section: 0, 1
        // and 2 give CHILD1, CHILD2 and CHILD3, and any other value, such as 5 or -1, falls back
        // to CHILD1.
        val itemType = when (businessPosition) {
            0 -> FlatItemType.SECTION_CHILD1
            1 -> FlatItemType.SECTION_CHILD2
            2 -> FlatItemType.SECTION_CHILD3
            else -> FlatItemType.SECTION_CHILD1
        }

        val childList = section.getChildList()

        // Header and footer rows carry the section's first child, or null when the child list is
        // empty, rather than a child of their own.
        var child: C? = null
        if (childList.isNotEmpty()) {
            child = childList[0]
        }

        val list = mutableListOf<SectionWrapper<S, C>>()

        // Header and footer rows get childPosition -1, while child rows get 0-based indexes.
        if (section.hasHeader()) {
            list.add(
                SectionWrapper(
                    FlatItemType.SECTION_HEADER,
                    section,
                    child,
                    sectionPosition,
                    -1,
                    false
                )
            )
        }

        // Each child keeps its index within the section as childPosition. An empty child list adds
        // no child rows, so a section with no header, footer or children contributes nothing.
        childList.forEachIndexed { index, item ->
            list.add(
                SectionWrapper(
                    itemType,
                    section,
                    item,
                    sectionPosition,
                    index,
                    false
                )
            )
        }

        if (section.hasFooter()) {
            list.add(
                SectionWrapper(
                    FlatItemType.SECTION_FOOTER,
                    section,
                    child,
                    sectionPosition,
                    -1,
                    false
                )
            )
        }

        return list
    }

    abstract fun bindSectionHeader(
        position: Int,
        holder: RecyclerView.ViewHolder,
        sectionPosition: Int,
        section: S?
    )

    abstract fun bindSectionChild1(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition:
        Int, childPosition: Int, child: C?
    )

    abstract fun bindSectionChild2(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition:
        Int, childPosition: Int, child: C?
    )

    abstract fun bindSectionChild3(
        position: Int, holder: RecyclerView.ViewHolder, sectionPosition:
        Int, childPosition: Int, child: C?
    )

    abstract fun bindSectionFooter(position: Int, holder: RecyclerView.ViewHolder)

    abstract fun bindTopHeader(position: Int, holder: RecyclerView.ViewHolder?)

    abstract fun bindTopFooter(position: Int, holder: RecyclerView.ViewHolder?)

    abstract fun bindEmptyList(position: Int, holder: RecyclerView.ViewHolder?)

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * The else branch is reached only by a null itemType, which SectionWrapper allows, and reports
     * it as the empty-list view type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (sections[position].itemType) {
            FlatItemType.SECTION_HEADER -> FlatItemType.SECTION_HEADER.value
            FlatItemType.SECTION_CHILD1 -> FlatItemType.SECTION_CHILD1.value
            FlatItemType.SECTION_CHILD2 -> FlatItemType.SECTION_CHILD2.value
            FlatItemType.SECTION_CHILD3 -> FlatItemType.SECTION_CHILD3.value
            FlatItemType.SECTION_FOOTER -> FlatItemType.SECTION_FOOTER.value
            FlatItemType.TOP_HEADER -> FlatItemType.TOP_HEADER.value
            FlatItemType.TOP_FOOTER -> FlatItemType.TOP_FOOTER.value
            FlatItemType.EMPTY_LIST -> FlatItemType.EMPTY_LIST.value
            else -> FlatItemType.EMPTY_LIST.value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (position > sections.size) {
            return
        }

        val item = sections[position]
        // Child rows receive section and child indexes plus the child, and section headers receive
        // the section. Section footers and top rows receive only the position and holder, and a
        // row with a null itemType binds nothing.
        when (item.itemType) {
            FlatItemType.SECTION_HEADER -> bindSectionHeader(position, holder, item.sectionPosition, item.section)
            FlatItemType.SECTION_CHILD1 -> bindSectionChild1(position, holder, item.sectionPosition, item.childPosition, item.child)
            FlatItemType.SECTION_CHILD2 -> bindSectionChild2(position, holder, item.sectionPosition, item.childPosition, item.child)
            FlatItemType.SECTION_CHILD3 -> bindSectionChild3(position, holder, item.sectionPosition, item.childPosition, item.child)
            FlatItemType.SECTION_FOOTER -> bindSectionFooter(position, holder)
            FlatItemType.TOP_HEADER -> bindTopHeader(position, holder)
            FlatItemType.TOP_FOOTER -> bindTopFooter(position, holder)
            FlatItemType.EMPTY_LIST -> bindEmptyList(position, holder)
            else -> {}
        }
    }

    abstract fun createTopHeaderViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createSectionHeaderViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createSectionChild1ViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createSectionChild2ViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createSectionChild3ViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createSectionFooterViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createTopFooterViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun createEmptyListViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Reverses getItemViewType, so each FlatItemType value selects its create method, and any
     * other integer also gets the empty-list holder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FlatItemType.TOP_HEADER.value -> createTopHeaderViewHolder(viewGroup, viewType)
            FlatItemType.TOP_FOOTER.value -> createTopFooterViewHolder(viewGroup, viewType)
            FlatItemType.SECTION_HEADER.value -> createSectionHeaderViewHolder(viewGroup, viewType)
            FlatItemType.SECTION_CHILD1.value -> createSectionChild1ViewHolder(viewGroup, viewType)
            FlatItemType.SECTION_CHILD2.value -> createSectionChild2ViewHolder(viewGroup, viewType)
            FlatItemType.SECTION_CHILD3.value -> createSectionChild3ViewHolder(viewGroup, viewType)
            FlatItemType.SECTION_FOOTER.value -> createSectionFooterViewHolder(viewGroup, viewType)
            FlatItemType.EMPTY_LIST.value -> createEmptyListViewHolder(viewGroup, viewType)
            else -> createEmptyListViewHolder(viewGroup, viewType) // 空列表提示页
        }
    }

    fun updateSections(
        topHeader: SectionWrapper<S, C>?,
        sectionItemList: List<S>,
        topFooter: SectionWrapper<S, C>?,
        emptyListItem: SectionWrapper<S, C>?
    ) {
        // Uses the same rules as the constructor, and notifyDataSetChanged then tells RecyclerView
        // that every row may have changed, so all visible rows are rebound.
        sections = buildItems(topHeader, sectionItemList, topFooter, emptyListItem)
        notifyDataSetChanged()
    }
}
