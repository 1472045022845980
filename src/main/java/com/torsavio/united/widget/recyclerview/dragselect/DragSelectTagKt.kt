/*
 * Reads the object a view stores under the drag-select tag key.
 */
package com.torsavio.united.widget.recyclerview.dragselect

import android.view.View
import com.valnetec.drive.R

fun View.getDragSelectTag(): Any? {
    return getTag(R.id.WIDGET_DRAG_SELECT_TAG_KEY)
}
