/*
 * Pairs a category with a mutable selection flag. Equality and hash cover both fields, so the same
 * category selected and unselected count as different states, and flipping selected changes the
 * hash.
 */
package com.cyviren.compass.shareresource.ui.state

import com.cyviren.compass.shareresource.model.Category

class TagItemUIState(
        var selected: Boolean,
        val category: Category
) {

    /** The same flag, for callers that read it as isSelected. */
    val isSelected: Boolean
        get() = selected

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagItemUIState) return false

        if (selected != other.selected) return false
        if (category != other.category) return false

        return true
    }

    override fun hashCode(): Int {
        // true maps to 1 and false to 0 before the category hash is mixed in.
        var result = if (selected) 1 else 0
        result = 31 * result + category.hashCode()
        return result
    }

    override fun toString(): String {
        return "TagItemUIState(selected=$selected, category=$category)"
    }
}
