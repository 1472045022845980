/*
 * A functional interface with one method, so a Kotlin lambda can serve as the listener.
 */
package com.torsavio.united.widget.recyclerview.dragselect

/**
 * 自动滚动监听器
 */
fun interface IAutoScrollListener {
    fun onAutoScroll()
}
