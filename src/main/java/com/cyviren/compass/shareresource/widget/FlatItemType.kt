/*
 * Kinds of rows in a flattened sectioned list; each value is the integer that MultiSectionAdapter
 * uses as the RecyclerView view type.
 */
package com.cyviren.compass.shareresource.widget

enum class FlatItemType(val value: Int) {
    TOP_HEADER(1),
    SECTION_HEADER(2),
    SECTION_CHILD1(3),
    SECTION_CHILD2(4),
    SECTION_CHILD3(5),
    SECTION_FOOTER(6),
    TOP_FOOTER(7),
    EMPTY_LIST(8)
}
