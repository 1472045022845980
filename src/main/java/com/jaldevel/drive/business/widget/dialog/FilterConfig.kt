/*
 * Pairs a filter condition with a filter value as one value; equals and hashCode both use the two
 * fields, so configs built from the same pair compare equal. The companion holds two private
 * prebuilt instances.
 */
package com.jaldevel.drive.business.widget.dialog

class FilterConfig(
        private val filterCondition: FilterCondition,
        private val filterValue: FilterValue
) {

    enum class FilterCondition {
        VIDEO_DURATION;

        companion object
    }

    enum class FilterValue {
        ALL,
        FIVE_MINUTES
    }

    override fun equals(other: Any?) = other is FilterConfig &&
            filterCondition == other.filterCondition &&
            filterValue == other.filterValue

    /**
     * Combines both enum hashes so that configs differing in either field usually hash apart.
     */
    override fun hashCode(): Int {
        return 31 * filterCondition.hashCode() + filterValue.hashCode()
    }

    companion object {
        private val DEFAULT = FilterConfig(FilterCondition.VIDEO_DURATION, FilterValue.ALL)
        private val FIVE_MINUTES = FilterConfig(FilterCondition.VIDEO_DURATION, FilterValue.FIVE_MINUTES)
    }
}
