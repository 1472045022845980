/*
 * Each call returns a new mutable three-slot list, so callers never share one.
 */
package com.jaldevel.drive.shareresource.ui

/**
 * Tab 起始位置缓存外提 object：三项初始均为 -1。
 */
internal object TabStartPosProvider : (() -> MutableList<Int>) {
    override fun invoke(): MutableList<Int> = mutableListOf(-1, -1, -1)
}
