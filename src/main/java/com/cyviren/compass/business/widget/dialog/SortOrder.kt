/*
 * Enum of DESC and ASC, where isDesc is true only for DESC.
 */
package com.cyviren.compass.business.widget.dialog

enum class SortOrder {
    DESC,
    ASC;


    val isDesc: Boolean get() = this == DESC

    companion object {

    }
}
