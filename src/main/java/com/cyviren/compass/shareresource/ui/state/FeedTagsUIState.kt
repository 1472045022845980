/*
 * Holds a feed's year and category tag lists and compares them by value. Two states are equal when
 * both lists are equal element by element, and hashCode mixes the two list hashes with the
 * multiplier 31.
 */
package com.cyviren.compass.shareresource.ui.state

class FeedTagsUIState(
        val years: List<TagItemUIState>,
        val categories: List<TagItemUIState>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeedTagsUIState) return false

        if (years != other.years) return false
        if (categories != other.categories) return false

        return true
    }

    override fun hashCode(): Int {
        var result = years.hashCode()
        result = 31 * result + categories.hashCode()
        return result
    }

    override fun toString(): String {
        return "FeedTagsUIState(years=$years, categories=$categories)"
    }


}
