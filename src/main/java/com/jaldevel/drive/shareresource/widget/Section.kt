package com.jaldevel.drive.shareresource.widget

/**
 * UI抽象展示层中用于每个布局单元的定义, 此处 将 section 划分为固定 头部 和 可变数量的 子项内容及 尾部部分.
 * header 和 footer 为可选部分, 各 section 可自定义 头部 和尾部部分
 */
interface Section<C> {

    /**
     * 是否具有 头部 这个章节数据结构
     */
    fun hasHeader(): Boolean

    /**
     * 是否具有 尾部 这个章节数据结构
     */
    fun hasFooter(): Boolean

    /**
     * 获取 内容列表
     */
    fun getChildList(): List<C>

    /**
     * 获取 对应数据在业务上 的位置序号
     */
    fun businessPosition(): Int

}
