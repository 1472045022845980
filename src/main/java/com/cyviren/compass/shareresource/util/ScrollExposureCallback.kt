/*
 * Debounces scroll notifications for one tracker: each callback reads the tracked RecyclerView's
 * scroll offset and calls checkPendingViews only after the offset has moved far enough since the
 * last check, or has reached either end. The tracker must be initialized first, since reading its
 * lateinit recyclerView otherwise throws.
 */
package com.cyviren.compass.shareresource.util

import android.view.View
import kotlin.math.abs

class ScrollExposureCallback(
    private val trace: ResourceExposureEventTrace
) : ScrollChangeCallback {
    override fun onCallback(
        view: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        val scrollable = trace.recyclerView
        val scrollOffset = scrollable.computeVerticalScrollOffset().toFloat()
        // The largest offset, such as 2000 range minus 800 extent giving 1200.
        val maxScroll = (scrollable.computeVerticalScrollRange() -
                scrollable.computeVerticalScrollExtent()).toFloat()
        val isHorizontal = ResourceExposureEventTrace.isHorizontalRecycler(trace, scrollable)

        if (isHorizontal) {
            // With last 100, now 140 and a distance of 60, the 40 moved is too little, unless the
            // offset is at 0 or at the end.
            if (abs(scrollOffset - trace.lastHorizontalOffset) >=
                ResourceExposureEventTrace.getHorizontalDebounceDistance() ||
                (scrollOffset >= maxScroll || scrollOffset <= 0f)
            ) {
                trace.checkPendingViews()
                // The offset is stored only when a check runs, so small moves add up until they
                // pass the distance.
                trace.lastHorizontalOffset = scrollOffset
            }
        } else {
            if (abs(scrollOffset - trace.lastVerticalOffset) >=
                ResourceExposureEventTrace.getVerticalDebounceDistance() ||
                (scrollOffset >= maxScroll || scrollOffset <= 0f)
            ) {
                trace.checkPendingViews()
                trace.lastVerticalOffset = scrollOffset
            }
        }
    }
}
