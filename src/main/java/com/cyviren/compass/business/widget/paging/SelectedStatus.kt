/*
 * Three selection states. The checks compare status codes, so isSelected holds for both NOT_ALL
 * and ALL.
 */
package com.cyviren.compass.business.widget.paging

enum class SelectedStatus(val status: Int) {
    NO_ONE(0), NOT_ALL(1), ALL(2);

    fun isNoSelected() = status == NO_ONE.status
    fun isSelected() = status != NO_ONE.status
    fun isAllSelected() = status == ALL.status
}
