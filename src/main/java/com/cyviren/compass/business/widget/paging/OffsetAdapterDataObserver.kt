/*
 * Wraps another RecyclerView adapter observer and forwards every notification to it, adding
 * positionOffset to each position so that changes reported from 0 arrive shifted.
 */
package com.cyviren.compass.business.widget.paging

import androidx.recyclerview.widget.RecyclerView

class OffsetAdapterDataObserver(
    private val adapterDataObserver: RecyclerView.AdapterDataObserver,
    private val positionOffset: Int
) : RecyclerView.AdapterDataObserver() {

    /**
     * A full change carries no position, so it passes through unshifted.
     */
    override fun onChanged() {
        adapterDataObserver.onChanged()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        adapterDataObserver.onItemRangeChanged(positionStart + positionOffset, itemCount)
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        adapterDataObserver.onItemRangeInserted(positionStart + positionOffset, itemCount)
    }

    /**
     * Both ends of the move are shifted and itemCount is kept; with offset 2, a move from 0 to 3
     * arrives as 2 to 5.
     */
    override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
        adapterDataObserver.onItemRangeMoved(fromPosition + positionOffset, toPosition + positionOffset, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        adapterDataObserver.onItemRangeRemoved(positionStart + positionOffset, itemCount)
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        adapterDataObserver.onItemRangeChanged(positionStart + positionOffset, itemCount, payload)
    }

}
