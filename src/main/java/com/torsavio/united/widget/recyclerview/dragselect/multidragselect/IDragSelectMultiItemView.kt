/*
 * Implemented by a view that supports multi-item drag selection: it exposes a nullable parent drag
 * view and maps an x, y point in a parent to a tagged child, or null.
 */
package com.torsavio.united.widget.recyclerview.dragselect.multidragselect

import android.view.ViewGroup

/**
 * 可拖拽选择的View
 */
interface IDragSelectMultiItemView {

    fun getParentDragView(): ViewGroup?

    /**
     * 给定父ViewGroup和坐标，返回对应的子View
     */
    fun findChildViewTagUnder(
        parent: ViewGroup?,
        x: Float,
        y: Float
    ): ITagMultiItemListener?

}
