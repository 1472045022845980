/*
 * One flattened adapter row: its type, owning section, child, position indexes and selected flag,
 * with equality and hashing over all six fields.
 */
package com.cyviren.compass.shareresource.widget

/**
 * Every field has a default (null, zero or false), and a null itemType makes MultiSectionAdapter
 * report the empty-list view type and bind nothing for that row.
 */
class SectionWrapper<S : Section<C>, C> (
    val itemType: FlatItemType? = null,
    val section: S? = null,
    val child: C? = null,
    val sectionPosition: Int = 0, // 第几大组
    val childPosition: Int = 0, // 第几小组
    val selected: Boolean = false
) {

    /**
     * Equal only when all six fields match, with section and child compared through their own
     * equals; the generic type arguments are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SectionWrapper<*, *>) {
            return false
        }
        if (itemType != other.itemType) {
            return false
        }
        if (section != other.section) {
            return false
        }
        if (child != other.child) {
            return false
        }
        if (sectionPosition != other.sectionPosition) {
            return false
        }
        if (childPosition != other.childPosition) {
            return false
        }
        if (selected != other.selected) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with factor 31, and null fields count as 0, so
        // wrappers that are equal always get the same hash. selected adds 1 only when true.
        var result = itemType?.hashCode() ?: 0
        result = 31 * result + (section?.hashCode() ?: 0)
        result = 31 * result + (child?.hashCode() ?: 0)
        result = 31 * result + sectionPosition
        result = 31 * result + childPosition
        result = 31 * result + if (selected) 1 else 0
        return result
    }

    override fun toString(): String {
        return "SectionWrapper(itemType=$itemType, section=$section, child=$child, sectionPosition=$sectionPosition, childPosition=$childPosition, selected=$selected)"
    }
}
