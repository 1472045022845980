/*
 * Holds one flattened adapter row: either a section header or a child, with its indexes.
 */
package com.torsavio.united.record.widget

data class SectionWrapper<S : Section<C>, C>(
    val isSectionItem: Boolean = false,
    val section: S? = null,
    val child: C? = null,
    val sectionPosition:Int = 0,
    val childPosition: Int = 0,
    val selected: Boolean = false
)
