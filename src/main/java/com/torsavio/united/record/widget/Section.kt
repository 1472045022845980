package com.torsavio.united.record.widget

/**
 * 分组（一级分组的内容）
 */
interface Section<C> {
    fun getChildList(): List<C>
}
