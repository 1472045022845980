/*
 * Enum of two constants, ALL and FIVE_MINUTES, with no data or behavior.
 */
package com.cyviren.compass.business.widget.dialog

enum class FilterValue {
    ALL,
    FIVE_MINUTES
}
