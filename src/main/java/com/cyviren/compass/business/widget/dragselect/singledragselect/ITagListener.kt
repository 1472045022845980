package com.cyviren.compass.business.widget.dragselect.singledragselect

/**
 * Implementations are attached to item views with setDragSelectTag and found by
 * findChildViewTagUnder.
 */
interface ITagListener {
    /**
     * 根据坐标获取对应的位置
     * @param x Float
     * @param y Float
     * @return Pair<Int, Boolean> 第一个参数为位置，-1 表示无效；
     * 第二个参数为true时，拖选过程中需要对位置进行调整
     */
    fun resolveTagAt(x: Float, y: Float): Pair<Int, Boolean>
}
