/*
 * Enum with one constant, VIDEO_DURATION, and an empty companion object.
 */
package com.cyviren.compass.business.widget.dialog

enum class FilterCondition {
    VIDEO_DURATION;

    companion object {

    }
}
