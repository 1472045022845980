package com.cyviren.compass.business.widget.paging

/**
 * A section of a paged list: its header at view position [sectionId] ([start]), its items after it
 * up to view position [sectionIndex] ([end]), [sectionSize] items in all. Sections of 3 and 5
 * items give (0, 3, 3) and (4, 9, 5).
 */
abstract class PagingSection(val sectionId: Int, val sectionIndex: Int, val sectionSize: Int) : PageDelayProvider() {
    /** View position of the header. */
    val start: Int
        get() = sectionId

    /** View position of the last item. */
    val end: Int
        get() = sectionIndex

    /** View position where the section begins (its header). */
    val dataStart: Int
        get() = sectionId

    /** View position where the section ends (its last item). */
    val viewEnd: Int
        get() = sectionIndex

    fun getItemCount(): Int = sectionSize
}
