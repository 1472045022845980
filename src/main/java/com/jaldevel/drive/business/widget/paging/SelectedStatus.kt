/*
 * Three-way selection state of a group, with boolean checks against the stored bit value.
 */
package com.jaldevel.drive.business.widget.paging

enum class SelectedStatus(val status: Int) {
    NO_ONE(0b00),       //全部没选中
    NOT_ALL(0b01),      //选了部分
    ALL(0b10);

    val isSelected get() = status != NO_ONE.status
    val isAllSelected get() = status == ALL.status
    val isNoSelected get() = status == NO_ONE.status
}
