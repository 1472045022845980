/*
 * Each call returns a new, empty ArrayList of tabs, so callers never share one list.
 */
package com.jaldevel.drive.shareresource.ui

import com.google.android.material.tabs.TabLayout

/**
 * 标签列表工厂外提 object：每次调用构造一个空列表。
 */
internal object TabListProvider : (() -> MutableList<TabLayout.Tab>) {
    override fun invoke(): MutableList<TabLayout.Tab> = ArrayList()
}
