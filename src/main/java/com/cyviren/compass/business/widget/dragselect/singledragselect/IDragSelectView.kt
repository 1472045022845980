/*
 * Lets DragSelectViewHelper find the ancestor that must stop intercepting and the tagged child
 * under a touch point.
 */
package com.cyviren.compass.business.widget.dragselect.singledragselect

import android.view.ViewGroup

interface IDragSelectView {
    /**
     * 获取父View
     */
    fun getParentDragView(): ViewGroup?

    /**
     * 根据坐标查找TagListener
     */
    fun findChildViewTagUnder(parent: ViewGroup?, x: Float, y: Float): ITagListener?
}
