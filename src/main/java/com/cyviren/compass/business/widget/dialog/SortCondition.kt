/*
 * Enum of three constants, FILE_NAME, M_TIME and FILE_SIZE, with an empty companion.
 */
package com.cyviren.compass.business.widget.dialog

enum class SortCondition {
    FILE_NAME,
    M_TIME,
    FILE_SIZE;

    companion object {

    }
}
