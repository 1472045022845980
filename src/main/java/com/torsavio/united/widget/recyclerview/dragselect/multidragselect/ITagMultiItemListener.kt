package com.torsavio.united.widget.recyclerview.dragselect.multidragselect

/**
 * function: 用可拖动选择的 可拖动选择的item必须实现该接口，并在RecyclerView根据坐标找到对应选择的item位置
 *
 *
 */
interface ITagMultiItemListener {

    /**
     * 根据坐标获取当前item的位置
     *
     * @param x
     * @param y
     * @return 当前item的位置
     */
    fun getItemRange(x: Float, y: Float): Pair<Int, Int>
}
