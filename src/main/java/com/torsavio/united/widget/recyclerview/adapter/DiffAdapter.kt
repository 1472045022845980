/*
 * Implements a RecyclerView adapter whose rows come from a single Param snapshot held in the
 * delegated param property. Assigning a new snapshot starts a DiffUtil pass on a background
 * thread. The result is applied on the main looper as range notifications. Only one diff is
 * started while another is in flight; newer assignments overwrite the waiting snapshot, and after
 * each result is applied the next waiting one is diffed. Per-item change checkers produce lists of
 * Int change codes, which travel as DiffUtil payloads to onBindViewHolder for partial rebinding.
 */
package com.torsavio.united.widget.recyclerview.adapter

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.kotlin.extension.Logger
import com.torsavio.kotlin.extension.d
import com.torsavio.united.widget.recyclerview.adapter.viewholder.ChangeAwareViewHolder
import com.torsavio.united.widget.recyclerview.adapter.viewholder.ChangeAwareViewHolder.ItemChangeChecker
import com.torsavio.united.widget.recyclerview.layoutmanager.WrapContentGridLayoutManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Binding, item count and view types are final here and served from the current Param snapshot;
 * holders receive the cached change checker for their position.
 */
abstract class DiffAdapter<T : DiffAdapter.Param> : RecyclerView.Adapter<ChangeAwareViewHolder<*>>() {
    /**
     * Weak so the adapter does not keep a detached RecyclerView alive; set in
     * onAttachedToRecyclerView and read for scrolling and visible-position queries.
     */
    private var recyclerViewRef: WeakReference<RecyclerView>? = null
    private var enableLog: Boolean = false
    private lateinit var logTag: String

    /**
     * Called through setCurrentData whenever the delegate replaces its current snapshot, with the
     * previous one as oldData; not called for the very first snapshot, which is adopted without
     * setCurrentData.
     */
    protected open fun onDataChanged(newData: T, oldData: T) {}

    /**
     * Reads return the delegate's current snapshot; writes queue a snapshot for diffing instead of
     * replacing it at once. Reading before the first write throws, since the delegate's
     * currentData is lateinit.
     */
    private var param: T by DiffDataDelegate<T>()

    /**
     * Prefers the first fully visible position and falls back to the first partly visible one when
     * the find call gives -1 (e.g. a row taller than the viewport); NO_POSITION when no view is
     * attached, it was collected, or the layout manager matches none of the listed types.
     */
    fun getFirstVisiblePosition(): Int {
        val layoutManager = recyclerViewRef?.get()?.layoutManager ?: return RecyclerView.NO_POSITION
        return when (layoutManager) {
            is LinearLayoutManager -> {
                val i = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (i == -1) layoutManager.findFirstVisibleItemPosition() else i
            }

            is GridLayoutManager -> {
                val i = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (i == -1) layoutManager.findFirstVisibleItemPosition() else i
            }

            is WrapContentGridLayoutManager -> {
                val i = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (i == -1) layoutManager.findFirstVisibleItemPosition() else i
            }

            else -> RecyclerView.NO_POSITION
        }
    }

    /**
     * Default setup drops item animations and declares a fixed size; called from
     * onAttachedToRecyclerView, so overrides can change both.
     */
    open fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
    }

    /**
     * Snapshot of the list, queried by position for size, ids, view types and change checkers;
     * isScrollToFirstOnInsetTop decides whether insertions at the top scroll the list back to its
     * start.
     */
    abstract class Param(
        private val isScrollToFirstOnInsetTop: Boolean = true
    ) {
        // Per-position caches, sized from the item count on first use.
        private val cacheItemIds by lazy {
            // The size is taken once on first read, so positions at or beyond it are computed on
            // each call and never stored.
            arrayOfNulls<Any>(getItemCount2())
        }

        private val cacheViewHolderParams by lazy {
            // A ConcurrentHashMap holds no null values, so a position whose checker is null is
            // never cached and createViewHolderParam runs again on each lookup.
            ConcurrentHashMap<Int, ItemChangeChecker>(getItemCount2())
        }

        private val cacheViewTypes by lazy {
            arrayOfNulls<Int>(getItemCount2())
        }

        /**
         * Warms the checker cache as a side effect; the returned checker is discarded.
         */
        private fun prefetchHolderParam(position: Int) {
            getViewHolderParam(position)
        }

        /**
         * On a miss the checker for the same position is created first, then the id; e.g.
         * getItemId(3) on a 10-item snapshot fills cacheItemIds[3] and checker entry 3, while
         * getItemId(12) is computed without being stored.
         */
        fun getItemId(position: Int): Any = cacheItemIds.getOrNull(position) ?: run {
            prefetchHolderParam(position)
            createItemId(position).also {
                if (position < cacheItemIds.size)
                    cacheItemIds[position] = it
            }
        }

        fun getViewHolderParam(position: Int): ItemChangeChecker? =
            if (cacheViewHolderParams.containsKey(position)) cacheViewHolderParams[position]
            else createViewHolderParam(position)?.also {
                cacheViewHolderParams[position] = it
            }

        /**
         * Same bound rule as getItemId: with 5 items, position 4 is stored while position 5 is
         * recomputed on every call.
         */
        fun getViewType(position: Int): Int = cacheViewTypes.getOrNull(position) ?: createViewType(position).also {
            if (position < cacheViewTypes.size)
                cacheViewTypes[position] = it
        }

        fun getScrollToFirstOnInsetTop(): Boolean = isScrollToFirstOnInsetTop

        /**
         * Read once by each cache on its first use, so every cache keeps the count seen at that
         * moment.
         */
        abstract fun getItemCount2(): Int
        protected abstract fun createItemId(position: Int): Any
        protected abstract fun createViewHolderParam(position: Int): ItemChangeChecker?
        abstract fun createViewType(position: Int): Int
    }

    /**
     * Runs the update pipeline behind param: waiting snapshot, background diff, result posted to
     * the main looper, notifications, then the next waiting snapshot. As a LifecycleObserver it
     * applies a held result on resume and stops delivery on destroy.
     */
    private class DiffDataDelegate<T : Param> : ReadWriteProperty<DiffAdapter<T>, T>,
        LifecycleObserver {
        /**
         * Snapshot the adapter currently shows; set directly for the first assignment and through
         * setCurrentData afterwards.
         */
        private lateinit var currentData: T
        /**
         * Snapshot whose diff is in flight; applyDiffResult makes it current and clears it.
         */
        private var diffingData: T? = null
        /**
         * Latest snapshot waiting its turn; with a diff running, setting B then C leaves only C to
         * be diffed next.
         */
        private var pendingData: T? = null
        /**
         * True from handing a DiffTask to the executor until its result is applied; while true,
         * setValue only records the snapshot.
         */
        private var diffing: Boolean = false
        private var diffTask: DiffTask? = null
        private var adapterRef: WeakReference<DiffAdapter<T>>? = null
        private var enableLog: Boolean = false
        private var logTag: String = ""
        private var delayMillis: Long = 0L
        private var diffCallBack: DiffCallBack<T>? = null
        private var pendingResult: DiffUtil.DiffResult? = null
        /**
         * Each diff gets a fresh thread, so calculateDiff does not run on the caller's thread.
         */
        private var executor: Executor = Executor { Thread(it).start() }
        /**
         * Bound to the main looper, so results posted by DiffTask are applied on the UI thread;
         * other what codes are left unhandled.
         */
        private var updateHandler: Handler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == AdapterUpdateCallback.UPDATE_ADAPTER_WHAT) {
                applyDiffResult(msg.obj as DiffUtil.DiffResult)
                true
            } else false
        }

        override fun getValue(thisRef: DiffAdapter<T>, property: KProperty<*>): T {
            return currentData
        }

        override fun setValue(thisRef: DiffAdapter<T>, property: KProperty<*>, value: T) {
            if (enableLog && Logger.enable) "$logTag setValue".d()
            // Only the first adapter that assigns is recorded, and only weakly.
            if (adapterRef == null) adapterRef = WeakReference(thisRef)
            pendingData = value
            if (isDiffing()) return
            tryStartDiff()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            // Applies a result held in pendingResult, if any, once the observed owner resumes.
            dispatchPendingResult()
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onPause() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun destroy() {
            // Stops a running task from posting its result and removes results already queued, so
            // none are applied after destroy.
            diffTask?.cancel()
            updateHandler.removeMessages(AdapterUpdateCallback.UPDATE_ADAPTER_WHAT)
        }

        /**
         * Takes the waiting snapshot and either adopts it directly or starts a background diff
         * against the current one; does nothing when none is waiting.
         */
        private fun tryStartDiff() {
            if (enableLog && Logger.enable) "$logTag tryStartDiff".d()
            val newData = pendingData ?: return
            // First snapshot: there is nothing to diff against, so it becomes current and the
            // whole list is refreshed with notifyDataSetChanged.
            if (!::currentData.isInitialized) {
                currentData = newData
                pendingData = null
                adapterRef?.get()?.notifyDataSetChanged()
                return
            }
            diffingData = newData
            // One DiffCallBack is created and reused, with both snapshots swapped in before each
            // diff.
            diffCallBack ?: run { diffCallBack = DiffCallBack(newData, currentData, logTag, enableLog) }
            diffCallBack?.setNewData(newData)
            diffCallBack?.setOldData(currentData)
            // Cleared here so that a snapshot assigned while this diff runs is the one picked up
            // afterward.
            pendingData = null

            when {
                // Both lists empty: take the new data without diffing.
                diffCallBack?.let { it.getNewListSize() == 0 && it.getOldListSize() == 0 } == true -> {
                    // No notification is sent, since neither snapshot has rows.
                    setCurrentData(newData)
                    diffingData = null
                    diffTask = null
                    diffing = false
                    return
                }

                // New list empty: remove all old items directly.
                diffCallBack?.let { it.getNewListSize() == 0 && it.getOldListSize() != 0 } == true -> {
                    setCurrentData(newData)
                    diffingData = null
                    // Reports every old row as removed, e.g. 7 old items give
                    // notifyItemRangeRemoved(0, 7); setCurrentData ran first, so getItemCount
                    // already returns 0 when RecyclerView reacts.
                    AdapterUpdateCallback(
                        adapterRef?.get()?.let { WeakReference<DiffAdapter<*>>(it) },
                        enableLog,
                        logTag,
                        currentData.getScrollToFirstOnInsetTop()
                    ).onRemoved(0, diffCallBack?.getOldListSize() ?: 0)
                    diffTask = null
                    diffing = false
                }
            }

            // The task holds the shared callback; its data is not swapped again until this result
            // is applied, because setValue defers while diffing is true.
            val task = DiffTask(diffCallBack)
            diffTask = task
            executor.execute(task)
            diffing = true
        }

        private fun isDiffing(): Boolean = diffing

        private fun setCurrentData(value: T) {
            val old = currentData
            currentData = value
            adapterRef?.get()?.onDataChanged(value, old)
        }

        private fun dispatchPendingResult() {
            pendingResult?.let { applyDiffResult(it) }
        }


        /**
         * Handles each posted result. A null diffingData means no snapshot belongs to the result,
         * so state is reset and the next waiting snapshot is tried.
         */
        private fun applyDiffResult(result: DiffUtil.DiffResult) {
            val newDataLocal = diffingData
            if (newDataLocal == null) {
                diffTask = null
                diffing = false
                tryStartDiff()
                return
            }

            val callback = AdapterUpdateCallback(
                adapterRef?.get()?.let { WeakReference<DiffAdapter<*>>(it) },
                enableLog,
                logTag,
                currentData.getScrollToFirstOnInsetTop()
            )
            // Captured before the snapshot changes and before any notification, so it reflects
            // where the list was scrolled before the update.
            callback.captureFirstVisiblePosition()

            // Swapped in before dispatchUpdatesTo so getItemCount and binding already see the new
            // snapshot while RecyclerView processes the range notifications.
            setCurrentData(newDataLocal)
            diffingData = null

            result.dispatchUpdatesTo(callback)

            // Posted rather than called, so the scroll runs in a later main-loop message, after
            // the notifications above.
            updateHandler.post {
                callback.scrollToTopIfNeeded()
            }

            if (enableLog && Logger.enable) "$logTag update success".d()
            diffTask = null
            diffing = false
            // Chains to the next snapshot if one was assigned during this diff.
            tryStartDiff()
        }

        /**
         * Turns DiffUtil update operations into adapter notifications and records whether a top
         * insertion should scroll the list back to position 0.
         */
        private class AdapterUpdateCallback(
            private val adapterRef: WeakReference<DiffAdapter<*>>?,
            private val logEnabled: Boolean,
            private val customLogTag: String,
            private val scrollToFirstOnInsetTop: Boolean
        ) : ListUpdateCallback {
            private var firstVisiblePosition: Int = RecyclerView.NO_POSITION
            private var hasPendingScrollToTop = false

            fun captureFirstVisiblePosition() {
                // If the adapter is gone, firstVisiblePosition stays NO_POSITION, which never
                // passes the top-insert check.
                firstVisiblePosition = adapterRef?.get()?.getFirstVisiblePosition() ?: return
            }

            fun scrollToTopIfNeeded() {
                if (!hasPendingScrollToTop) return
                val adapter = adapterRef?.get() ?: return
                if (logEnabled && Logger.enable) "$customLogTag inScrollToFirstOnInsetTop = $scrollToFirstOnInsetTop".d()
                adapter.scrollToPosition(0)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                adapterRef?.get()?.notifyItemRangeChanged(position, count, payload)

                if (logEnabled && Logger.enable)
                    "$customLogTag onChanged: position=$position,count=$count".d()
            }

            override fun onInserted(position: Int, count: Int) {
                val adapter = adapterRef?.get() ?: return
                adapter.notifyItemRangeInserted(position, count)

                if (logEnabled && Logger.enable)
                    "$customLogTag inScrollToFirstOnInsetTop = $scrollToFirstOnInsetTop, position = $position, firstVisibleItemPos = $firstVisiblePosition".d()
                // All three must hold: showing item 0, 2 rows inserted at 0 and the flag true mark
                // a scroll to 0 so the new rows come into view; scrolled to item 5, nothing is
                // marked.
                if (position == 0 && firstVisiblePosition == 0 && scrollToFirstOnInsetTop) {
                    hasPendingScrollToTop = true
                }

                if (logEnabled && Logger.enable)
                    "$customLogTag onInserted: position = $position, count=$count".d()
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                adapterRef?.get()?.notifyItemMoved(fromPosition, toPosition)

                if (logEnabled && Logger.enable)
                    "$customLogTag onMoved: fromPosition=$fromPosition, toPosition=$toPosition".d()
            }

            override fun onRemoved(position: Int, count: Int) {
                adapterRef?.get()?.notifyItemRangeRemoved(position, count)

                if (logEnabled && Logger.enable)
                    "$customLogTag onRemoved: position = $position, count=$count".d()
            }

            companion object {
                /**
                 * Marks diff-result messages for updateHandler and lets destroy remove them.
                 */
                const val UPDATE_ADAPTER_WHAT = 3333
            }
        }

        /**
         * Inner class, so it reads the delegate's updateHandler, delayMillis and log settings
         * directly.
         */
        private inner class DiffTask(private val callback: DiffCallBack<*>?) : Runnable {
            @Volatile
            private var cancelled: AtomicBoolean = AtomicBoolean()

            override fun run() {
                // getOldListSize also clears the payload cache when the snapshot pair has changed.
                val oldSize = callback?.getOldListSize() ?: 0
                val newSize = callback?.getNewListSize() ?: 0
                // Against an empty old list, fill the id cache of the new data up front.
                if (oldSize == 0 && newSize != 0) for (i in 0 until newSize) {
                    // getItemId also fills the checker cache for that position, so both caches are
                    // warm before DiffUtil and binding read them.
                    callback?.getNewData()?.getItemId(i)
                }

                if (enableLog && Logger.enable) "$logTag DiffTask performStart".d()
                val startTime = System.currentTimeMillis()
                // detectMoves is false, so DiffUtil reports moved rows as removals and insertions;
                // without a callback nothing is posted.
                val result = callback?.let { DiffUtil.calculateDiff(it, false) } ?: return
                // Checked only after the diff is computed; the computation itself is not
                // interrupted.
                if (cancelled.get()) return
                val message = updateHandler.obtainMessage(AdapterUpdateCallback.UPDATE_ADAPTER_WHAT)
                message.obj = result
                // A positive delayMillis postpones applying the result; otherwise it is queued at
                // once.
                if (delayMillis > 0) updateHandler.sendMessageDelayed(message, delayMillis)
                else updateHandler.sendMessage(message)
                if (enableLog && Logger.enable)
                    "$logTag DiffTask diff time = ${System.currentTimeMillis() - startTime}".d()
            }

            fun cancel() {
                cancelled.set(true)
            }
        }

        /**
         * Compares two snapshots: items match by id, contents match when the new checker reports
         * no changes against the old one, and reported change codes are kept as the change
         * payload.
         */
        private class DiffCallBack<T : Param>(
            private var newData: T,
            private var oldData: T,
            private val customLogTag: String,
            private val enableLog: Boolean
        ) : DiffUtil.Callback() {
            private var cachedNewData: T? = null
            private var cachedOldData: T? = null
            /**
             * Change codes keyed by the new item's id; written by areContentsTheSame, read by
             * getChangePayload. Repeated ids share one entry, the last write winning.
             */
            @get:JvmName("getPayloadCacheValue") private val payloadCache by lazy { mutableMapOf<Any, List<Int>>() }

            /**
             * With both checkers present, contents are the same exactly when collectChanges adds
             * nothing; if only one side has a checker they differ, if neither does they count as
             * the same.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val newItem = newData.getViewHolderParam(newItemPosition)
                val oldItem = oldData.getViewHolderParam(oldItemPosition)

                if (newItem != null && oldItem != null) {
                    val newId = newData.getItemId(newItemPosition)
                    if (enableLog && Logger.enable) "$customLogTag areContentsTheSame[$newItemPosition,$oldItemPosition]=${cacheDiffPayload(newItem, oldItem, newId)}".d()
                    return cacheDiffPayload(newItem, oldItem, newId)
                } else {
                    if (enableLog && Logger.enable) "$customLogTag areContentsTheSame[$newItemPosition,$oldItemPosition]  newItem == null or oldItem == null".d()
                    return newItem == null && oldItem == null
                }
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (enableLog && Logger.enable) (
                    "$customLogTag areItemsTheSame[$newItemPosition,$oldItemPosition]=[${
                        newData.getItemId(
                            newItemPosition
                        )
                    }:${
                        oldData.getItemId(
                            oldItemPosition
                        )
                    }]"
                ).d()
                // Ids are compared with equals, so rows match only when their id types compare by
                // value.
                return newData.getItemId(newItemPosition) == oldData.getItemId(oldItemPosition)
            }

            /**
             * DiffUtil asks for a payload only for rows whose items match but contents differ;
             * returns the list cached by areContentsTheSame, or an empty list, which
             * onBindViewHolder treats as a full rebind.
             */
            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any {
                val newItem = newData.getViewHolderParam(newItemPosition)
                val oldItem = oldData.getViewHolderParam(oldItemPosition)

                if (newItem != null && oldItem != null) {
                    val payload = getCachedPayload(newData.getItemId(newItemPosition))
                    if (enableLog && Logger.enable) "$customLogTag getChangePayload[$newItemPosition,$oldItemPosition] ${payload.size}".d()
                    return payload
                } else {
                    if (enableLog && Logger.enable) "$customLogTag getChangePayload[$newItemPosition,$oldItemPosition] empty".d()
                }
                return emptyList<Int>()
            }

            override fun getNewListSize(): Int = newData.getItemCount2()

            override fun getOldListSize(): Int {
                // Read before any comparison, by tryStartDiff and by DiffTask, so payloads from a
                // previous snapshot pair never leak into the next diff.
                clearCacheIfChanged()
                return oldData.getItemCount2()
            }

            private fun getCachedPayload(key: Any): List<Int> = getPayloadCache()[key] ?: emptyList()

            private fun cacheDiffPayload(
                newItem: ItemChangeChecker,
                oldItem: ItemChangeChecker,
                newId: Any,
            ): Boolean = computeDiffPayloads(newItem, oldItem).also {
                // Only non-empty lists are stored, so an unchanged item leaves no entry.
                if (it.isNotEmpty()) getPayloadCache()[newId] = it
            }.isEmpty()

            private fun computeDiffPayloads(
                newItem: ItemChangeChecker,
                oldItem: ItemChangeChecker,
            ): List<Int> {
                val payload = mutableListOf<Int>()
                newItem.collectChanges(oldItem, payload)
                return payload
            }

            private fun getPayloadCache(): MutableMap<Any, List<Int>> = payloadCache

            private fun clearCacheIfChanged() {
                // Identity check: a different snapshot object clears the cache even if it holds
                // equal data.
                if (cachedNewData !== newData || cachedOldData !== oldData) {
                    cachedNewData = newData
                    cachedOldData = oldData
                    getPayloadCache().clear()
                }
            }

            fun getNewData(): T = newData

            fun getOldData(): T = oldData

            fun getLogTag(): String = customLogTag

            fun setNewData(value: T) {
                newData = value
            }

            fun setOldData(value: T) {
                oldData = value
            }
        }
    }

    final override fun onBindViewHolder(holder: ChangeAwareViewHolder<*>, position: Int) {
        bindItem(holder, position)
    }

    final override fun onBindViewHolder(
        holder: ChangeAwareViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Flattens list payloads into one list of change codes, e.g. [[1, 2], [3]] gives [1, 2,
        // 3]; other payloads add nothing.
        val changes = payloads.flatMap { payload -> payload as? List<Int> ?: emptyList() }
        if (changes.isEmpty()) {
            // No codes: the superclass forwards to the two-argument onBindViewHolder, giving a
            // full bind.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            dispatchUpdate(holder, position, changes)
        }
    }

    /**
     * Reads the current snapshot, which already holds the new data when the range notifications
     * are dispatched.
     */
    final override fun getItemCount(): Int = param.getItemCount2()

    final override fun getItemViewType(position: Int): Int = param.getViewType(position)

    private fun bindItem(holder: ChangeAwareViewHolder<*>, position: Int) {
        val startTime = if (enableLog) System.currentTimeMillis() else 0L
        // The cached checker for the position is passed as is and may be null.
        holder.bindItem(param.getViewHolderParam(position))
        if (enableLog && Logger.enable) "$logTag onBindViewHolder pos=$position, bind time ${System.currentTimeMillis() - startTime}".d()
    }

    private fun dispatchUpdate(holder: ChangeAwareViewHolder<*>, position: Int, changes: List<Int>) {
        val startTime = if (enableLog) System.currentTimeMillis() else 0L
        // The holder gets the current checker plus the change codes, so it can update just those
        // parts.
        holder.bindItemWithChanges(param.getViewHolderParam(position), changes)
        if (enableLog && Logger.enable) "$logTag dispatchUpdate pos=$position, changes=${changes.joinToString { it.toString() }}, time ${System.currentTimeMillis() - startTime}".d()
    }

    fun scrollToPosition(index: Int) {
        recyclerViewRef?.get()?.scrollToPosition(index)
    }

    final override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Stored before setupRecyclerView so overrides can already use scrollToPosition and
        // getFirstVisiblePosition.
        recyclerViewRef = WeakReference(recyclerView)
        setupRecyclerView(recyclerView)
        super.onAttachedToRecyclerView(recyclerView)
    }
}
