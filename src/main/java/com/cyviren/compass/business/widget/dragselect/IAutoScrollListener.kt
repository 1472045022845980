/*
 * Single-method callback that an auto-scroll helper uses to notify its listener.
 */
package com.cyviren.compass.business.widget.dragselect

interface IAutoScrollListener {
    fun onAutoScroll()
}
