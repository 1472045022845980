/*
 * Keeps a fast scroller on the given RecyclerView fed with the section count and section labels
 * for whichever TimelineFilter is current. Each filter emission calls reloadData, which moves
 * dataObserver from the previous section LiveData to the one getSectionData returns for the new
 * filter. Each section emission updates scrollerState, and the first one attaches the scroller to
 * the list. detach stops both observations, refresh restores the filter observation and reloads,
 * and the lifecycle's destroy event releases the scroller's callbacks.
 */
package com.jaldevel.drive.business.widget

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.jaldevel.drive.business.widget.fastscroller.view.FastScroller
import com.jaldevel.drive.business.widget.fastscroller.view.FastScrollerBase
import com.jaldevel.drive.common.database.CursorLiveData

/**
 * Feeds the section data of the current [TimelineFilter] to the fast scroller of the timeline list.
 * */
class TimelineFastScrollerObserver(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val timelineFilterLiveData: LiveData<TimelineFilter>,
    private val recyclerView: RecyclerView,
    private val getSectionData: (TimelineFilter) -> CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>?
) : LifecycleObserver {

    class SectionScrollState : FastScrollerBase() {
        private var attached = false

        fun isAttached() = attached

        fun setAttached(value: Boolean) {
            attached = value
        }
    }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private val scrollerState = SectionScrollState()
    private val fastScroller = FastScroller(
        ContextCompat.getDrawable(context, R.drawable.drawable_fast_scroller_handle),
        scrollerState
    ).apply {
        setTrackDrawable(ContextCompat.getDrawable(context, R.drawable.drawable_fast_scroller_track))
    }
    private val dataObserver = Observer<Pair<Int, LinkedHashMap<Int, String>>?> {
        // A null emission clears the sections: count 0 and no labels, while Pair(3, map) gives a
        // count of 3 with map as the labels.
        scrollerState.sectionCount = it?.first ?: 0
        scrollerState.sectionInfo = it?.second
        // The attached flag means attachment happens once, however many times the data emits, and
        // detach() does not reset it.
        if (scrollerState.isAttached().not()) {
            fastScroller.attachToRecyclerView(recyclerView)
            scrollerState.setAttached(true)
        }
    }
    private var currentData: CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>? = null
    private val filterObserver = Observer<TimelineFilter> {
        reloadData()
    }

    /**
     * This init must follow the dataObserver and filterObserver initializers, because observe can
     * dispatch a current value at once and reloadData would otherwise see them uninitialized.
     */
    init {
        timelineFilterLiveData.observe(lifecycleOwner, filterObserver)
    }

    private fun reloadData() {
        // With no filter value yet, nothing is reloaded and the current data observation is kept.
        timelineFilterLiveData.value?.let {
            // Unhooking the old source first stops a previous filter's sections from overwriting
            // the new ones.
            currentData?.removeObserver(dataObserver)
            val data = getSectionData(it)
            currentData = data
            // If getSectionData returns null, no source is observed and the scroller keeps the
            // last sections it received.
            data?.observe(lifecycleOwner, dataObserver)
        }
    }

    fun refresh() {
        // detach() removes filterObserver, so it is registered again here (no-op when present).
        timelineFilterLiveData.observe(lifecycleOwner, filterObserver)
        reloadData()
    }

    fun detach() {
        timelineFilterLiveData.removeObserver(filterObserver)
        currentData?.removeObserver(dataObserver)
    }

    @Suppress("UNUSED")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fastScroller.destroyCallbacks()
    }
}
