/*
 * Drives a timeline fast scroller for a RecyclerView, using section data that is reloaded each
 * time the filter LiveData emits. Each filter emission calls `reloadSections`, which asks
 * `getSectionData` for a cursor LiveData and observes it. Its values then write the section count
 * and map into the ScrollerState that the FastScroller reads. The scroller is attached only when
 * the first section data arrives. `detach` and `refresh` stop and restart both observations, and
 * lifecycle destruction releases the scroller.
 */
package com.cyviren.compass.business.widget

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.valnetec.drive.R
import com.jaldevel.drive.common.database.CursorLiveData
import com.cyviren.compass.business.widget.fastscroller.decoration.AbstractSectionIndexer
import com.cyviren.compass.business.widget.fastscroller.decoration.FastScroller

/**
 * @Decsription 时间轴快速滚动相关观察者
 */
class TimelineFastScrollerObserver(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val timelineFilterLiveData: LiveData<TimelineFilter>,
    private val recyclerView: RecyclerView,
    private val getSectionData: (TimelineFilter) -> CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>?
) : LifecycleObserver {

    /**
     * This object is shared: the observers below write the section data, and the FastScroller
     * built from it reads the same instance.
     */
    private val scrollerState = ScrollerState()
    private val fastScroller = FastScroller(
        ContextCompat.getDrawable(context, R.drawable.widget_ic_timeline_fast_scroller),
        scrollerState
    )

    private var sectionData: CursorLiveData<Pair<Int, LinkedHashMap<Int, String>>>? = null

    /**
     * A null pair resets the count to 0 and the sections to null. The `ready` flag keeps
     * `attachTo` to a single call, even across detach and refresh, because it is never reset.
     */
    private val sectionObserver = Observer<Pair<Int, LinkedHashMap<Int, String>>> {
        scrollerState.sectionCount = it?.first ?: 0
        scrollerState.sections = it?.second
        if (!scrollerState.ready) {
            fastScroller.attachTo(recyclerView)
            scrollerState.ready = true
        }
    }

    private val filterObserver = Observer<TimelineFilter> {
        reloadSections()
    }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        // LiveData delivers its current value once the owner is active, so the initial filter
        // triggers the first section load without an explicit call.
        timelineFilterLiveData.observe(lifecycleOwner, filterObserver)
        fastScroller.setTrackDrawable(
            ContextCompat.getDrawable(
                context,
                R.drawable.widget_bg_timeline_fastscroll_list
            )
        )
    }

    private fun reloadSections() {
        // With no filter value, nothing changes, and the previous section source stays observed.
        timelineFilterLiveData.value?.let { tempFilter ->
            this.sectionData?.removeObserver(sectionObserver)
            val sectionData = getSectionData(tempFilter)
            this.sectionData = sectionData
            // If `getSectionData` returns null, no source is observed, and the scroller keeps its
            // last sections.
            sectionData?.observe(lifecycleOwner, sectionObserver)
        }
    }

    /**
     * 刷新数据
     */
    fun refresh() {
        // detach() removes filterObserver, so it is registered again here (no-op when present).
        timelineFilterLiveData.observe(lifecycleOwner, filterObserver)
        reloadSections()
    }

    /**
     * 分离
     */
    fun detach() {
        timelineFilterLiveData.removeObserver(filterObserver)
        // The scroller itself stays attached; only data delivery stops until `refresh`.
        sectionData?.removeObserver(sectionObserver)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        fastScroller.release()
    }

    private class ScrollerState : AbstractSectionIndexer() {

        var ready = false
    }
}
