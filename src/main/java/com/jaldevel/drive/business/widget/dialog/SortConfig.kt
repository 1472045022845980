/*
 * Pairs a sort field with a direction. Unlike FilterConfig, it keeps identity-based equality. The
 * companion holds a private default of M_TIME, DESC.
 */
package com.jaldevel.drive.business.widget.dialog

class SortConfig(
    private val sortCondition: SortCondition,
    private val sortOrder: SortOrder
) {
    enum class SortCondition {
        FILE_NAME,
        M_TIME,
        FILE_SIZE;

        companion object
    }

    enum class SortOrder {
        DESC,
        ASC;

        /**
         * True only for DESC.
         */
        val isDesc: Boolean
            get() = this == DESC

        companion object
    }

    companion object {
        private val DEFAULT = SortConfig(SortCondition.M_TIME, SortOrder.DESC)
    }
}
