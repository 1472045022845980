package com.torsavio.united.record.widget

/**
 * 分组（一级分组的内容）
 */
interface Section<C> {
    fun getChildList(): List<C>
}

/** The children of this section, as a property. */
val <C> Section<C>.childList: List<C> get() = getChildList()
