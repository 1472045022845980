/*
 * Relays RecyclerView scroll events to a FastScroller and then forwards each one to its
 * fastScrollListener. It shows the handle when the user starts dragging the list and schedules the
 * hide one second after scrolling stops. During normal scrolling it keeps the handle matched to
 * the scroll offset.
 */
package com.torsavio.united.widget.recyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d

import kotlinx.android.synthetic.main.widget_fast_scroller.view.*

class ScrollListener internal constructor(private val fastScroller: FastScroller) : RecyclerView.OnScrollListener() {
    
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING /*1*/ -> {
                // A new drag cancels any pending hide before showing the handle.
                fastScroller.handler.removeCallbacks(fastScroller.scrollbarHider)
                if (fastScroller.fastscroll_scrollbar.visibility == View.GONE) {
                    fastScroller.showScrollbar()
                }
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                // During a handle drag the handle is selected, so the hide is left to the touch-up
                // handling.
                if (!fastScroller.fastscroll_scrollbar.isSelected) {
                    fastScroller.handler.postDelayed(fastScroller.scrollbarHider, 1000)
                }
            }
        }
        
        fastScroller.fastScrollListener?.onScrollStateChanged(newState)
    }
    
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Skipped during a handle drag, so the handle stays under the finger instead of following
        // the list.
        if (!fastScroller.fastscroll_scrollbar.isSelected) {
            fastScroller.setViewPositions(fastScroller.getScrollProportion(recyclerView))
        }
        fastScroller.fastScrollListener?.onScrolled(dx, dy)
        if (Logger.enable) {
            "onScrolled".d()
        }
    }
}
