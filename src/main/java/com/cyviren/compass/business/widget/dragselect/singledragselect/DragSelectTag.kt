/*
 * View extensions that store and read the drag-select tag under a fixed resource-id key.
 */
package com.cyviren.compass.business.widget.dragselect.singledragselect

import android.view.View
import com.valnetec.drive.R

fun View.getDragSelectTag(): Any? {
    return getTag(R.id.DRAG_SELECT_TAG_KEY)
}

fun View.setDragSelectTag(tag: Any) {
    return setTag(R.id.DRAG_SELECT_TAG_KEY, tag)
}
