/*
 * Resolves a touch point to the position given at construction, and flags whether the point lies
 * outside the item view's bounds, with the edges counting as inside.
 */
package com.cyviren.compass.business.widget.recyclerview.dragselect

import android.view.View
import com.cyviren.compass.business.widget.dragselect.singledragselect.ITagListener

class ItemTagListener(private val itemView: View, private val position: Int) : ITagListener {
    override fun resolveTagAt(x: Float, y: Float): Pair<Int, Boolean> {
        return Pair(position, x < itemView.left || x > itemView.right || y < itemView.top || y > itemView.bottom)
    }
}
