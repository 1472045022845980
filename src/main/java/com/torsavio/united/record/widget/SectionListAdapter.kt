/*
 * Flattens a list of sections into one RecyclerView row list in which each section header is
 * followed by its children, and leaves creating and binding the rows to subclasses. buildSections
 * turns the sections into SectionWrapper rows carrying the section index and, for children, the
 * child index. The row list is built in the constructor when a list is given and rebuilt by
 * setSections. View type 1 marks a header and 2 a child, and onCreateViewHolder and
 * onBindViewHolder use it to route to the matching abstract methods.
 */
package com.torsavio.united.record.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Tag

@Tag("SectionListAdapter")
abstract class SectionListAdapter<S : Section<C>, C, SVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder>(
    list: List<S>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays empty when the constructor receives null, until setSections supplies a list.
     */
    private var sections: List<SectionWrapper<S, C>> = listOf()

    init {
        if (list != null) {
            sections = buildSections(list)
        }
    }

    private fun buildSections(list: List<S>): List<SectionWrapper<S, C>> {
        val result = mutableListOf<SectionWrapper<S, C>>()
        list.forEachIndexed { index, section ->
            addSectionAndChildren(result, section, index)
        }
        return result
    }

    /**
     * For section A with two children and section B with none, the rows are A header (0,-1), A
     * child (0,0), A child (0,1) and B header (1,-1), so an empty section still gets its header
     * row.
     */
    private fun addSectionAndChildren(result: MutableList<SectionWrapper<S, C>>, section: S, sectionPosition: Int) {
        // Section headers have no child position
        result.add(
            SectionWrapper(
                isSectionItem = true,
                section = section,
                sectionPosition = sectionPosition,
                childPosition = -1
            )
        )
        val children = section.childList
        children.forEachIndexed { childPosition, child ->
            result.add(
                SectionWrapper(
                    isSectionItem = false,
                    section = section,
                    child = child,
                    sectionPosition = sectionPosition,
                    childPosition = childPosition
                )
            )
        }
    }

    fun getChildItemCount(): Int {
        // With the rows above, 4 rows minus 2 headers gives 2.
        return itemCount - sections.count { it.isSectionItem }
    }

    protected fun getItems(): List<SectionWrapper<S, C>> {
        return sections
    }

    override fun getItemCount(): Int = sections.size

    override fun getItemViewType(position: Int): Int {
        return if (sections[position].isSectionItem) 1 else 2
    }

    fun setSections(sectionItemList: List<S>) {
        sections = buildSections(sectionItemList)
        notifyItemRangeChanged(0, sections.size)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position > sections.size) {
            return
        }
        val item = sections[position]
        if (item.isSectionItem) {
            // The unchecked casts hold only if createSectionViewHolder returns SVH for type 1 and
            // createChildViewHolder returns CVH for type 2. Header rows pass their section, and
            // child rows pass a child that may be null.
            bindSectionViewHolder(position, holder as SVH, item.sectionPosition, item.section)
        } else {
            bindChildViewHolder(
                position,
                holder as CVH,
                item.sectionPosition,
                item.childPosition,
                item.child
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (isSectionViewType(viewType)) {
            createSectionViewHolder(parent, viewType)
        } else {
            createChildViewHolder(parent, viewType)
        }
    }

    private fun isSectionViewType(viewType: Int): Boolean {
        return viewType == 1
    }

    abstract fun bindChildViewHolder(position: Int, holder: CVH, sectionPosition: Int, childPosition: Int, child: C?)

    abstract fun bindSectionViewHolder(position: Int, holder: SVH, sectionPosition: Int, section: S?)

    abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): CVH

    abstract fun createSectionViewHolder(parent: ViewGroup, viewType: Int): SVH

}
