/*
 * Builds an ItemTouchHelper whose callback lets rows of the tab edit list be dragged only up or
 * down and never swiped. A drag starts only when the owner calls startDrag, because long-press
 * dragging is turned off. When a drag begins, onSelectedChanged enlarges the row, widens it and
 * gives its card a shadow background. When the drag ends, clearView puts back the resting sizes
 * and background. Each move is passed to the adapter both as a RecyclerView move notification and
 * through moveTab, and position 0 never accepts a drop.
 */
package com.cyviren.compass.home.tab

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.Callback
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.valnetec.drive.R
import com.cyviren.compass.util.DensityUtils

/**
 * tab编辑列表拖动时的样式实现
 */
class TabDragHelper(
    adapter: HomeToolTabAdapter
) : ItemTouchHelper(object : Callback() {

    /**
     * A long press on the row itself does not start a drag, so dragging begins only through an
     * explicit startDrag call, such as from the drag handle.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    /**
     * The drag flags allow vertical movement only and the swipe flags are 0, so onSwiped is never
     * reached.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int =
        makeMovementFlags(
            ItemTouchHelper.DOWN or ItemTouchHelper.UP,
            0
        )

    override fun canDropOver(
        recyclerView: RecyclerView,
        current: ViewHolder, target: ViewHolder
    ): Boolean {
        // The item at adapter position 0 is never a drop target, so no dragged tab can take the
        // first slot.
        if (target.adapterPosition == 0) {
            return false
        }
        return true
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: ViewHolder, target: ViewHolder
    ): Boolean {
        // Positions are read before anything moves, so notifyItemMoved and moveTab both get the
        // same pair, and returning true tells the helper the holder now sits at the target
        // position.
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        adapter.notifyItemMoved(from, to)
        adapter.moveTab(from, to)
        return true
    }

    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
    }

    override fun onSelectedChanged(
        holder: ViewHolder?,
        actionState: Int
    ) {
        super.onSelectedChanged(holder, actionState)
        // The style is applied only when a drag begins; the idle state that follows has a null
        // holder, and the reset is left to clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && holder != null) {
            val itemView = holder.itemView ?: return
            applyDragStyle(true, itemView)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // This runs once the dragged row has settled, so the resting style is applied after the
        // helper has restored its own view state.
        applyDragStyle(false, viewHolder.itemView)
    }

    private fun applyDragStyle(isDrag: Boolean, itemView: View) {
        // Both branches set the same properties, so each drag value is undone when the drag ends:
        // scale 1.04 to 1, side padding 5dp to 15dp, height 90dp to 70dp, card padding 10dp to 0,
        // shadow background to the normal edit background.
        if (isDrag) {
            itemView.apply {
                scaleX = 1.04F
                scaleY = 1.04F

                // 以下是已添加组拖动时的高宽变化，未添加组拖动时不需要变
                setPadding(DensityUtils.dpToPx(5F), 0, DensityUtils.dpToPx(5F), 0)
                layoutParams.apply { height = DensityUtils.dpToPx(90F) }
            }

            // If the row has no view with the card id, only the row-level changes are made.
            itemView.findViewById<View>(R.id.card)?.apply {
                val padding = DensityUtils.dpToPx(10F)
                setPadding(padding, padding, padding, padding)
                layoutParams.apply { height = DensityUtils.dpToPx(90F) }
                background = ResourcesCompat.getDrawable(
                    itemView.resources, R.drawable.home_bg_tab_edit_shadow, null
                )
            }
        } else {
            itemView.apply {
                scaleX = 1F
                scaleY = 1F

                // 以下是结束拖动时的处理，把上述的所有属性恢复
                setPadding(DensityUtils.dpToPx(15F), 0, DensityUtils.dpToPx(15F), 0)
                layoutParams.apply { height = DensityUtils.dpToPx(70F) }
            }

            itemView.findViewById<View>(R.id.card)?.apply {
                setPadding(0, 0, 0, 0)
                layoutParams.apply { height = DensityUtils.dpToPx(70F) }
                background = ResourcesCompat.getDrawable(
                    itemView.resources, R.drawable.home_bg_card_tab_edit, null
                )
            }
        }
    }
})
