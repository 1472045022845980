package com.jaldevel.drive.common.database

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A LiveData of what [convert] makes of the cursor that [query] returns. The query runs off the
 * main thread when the first observer comes and again whenever the cursor's content changes (or,
 * with the second constructor, one of the observed uris), while observers are active; a change
 * seen while inactive reloads on the next activation. The current cursor stays open, as with a
 * CursorLoader, until the next one replaces it.
 */
open class CursorLiveData<T>(
    private val convert: (Cursor) -> T,
    private val query: () -> Cursor?
) : MutableLiveData<T>() {

    private val mainHandler = Handler(Looper.getMainLooper())

    private var contentObserverThreshold = 0L

    private var observerUris: Pair<ContentResolver, List<Uri>>? = null

    private var cursor: Cursor? = null

    private var loaded = false

    private var dirty = false

    private var reloadPosted = false

    @Volatile
    private var lastLoadTime = 0L

    private val observer = object : ContentObserver(mainHandler) {
        override fun deliverSelfNotifications() = true

        override fun onChange(selfChange: Boolean) {
            onContentChanged()
        }
    }

    private val reload = Runnable {
        reloadPosted = false
        load()
    }

    /**
     * Observes [observerUris] instead of the cursor, and reloads at most once per
     * [contentObserverThreshold] milliseconds.
     */
    constructor(
        contentObserverThreshold: Long,
        observerUris: Pair<ContentResolver, List<Uri>>,
        queryCursor: () -> Cursor?,
        cursorMapper: (Cursor) -> T
    ) : this(cursorMapper, queryCursor) {
        this.contentObserverThreshold = contentObserverThreshold
        this.observerUris = observerUris
        observerUris.second.forEach { uri ->
            observerUris.first.registerContentObserver(uri, true, observer)
        }
    }

    override fun onActive() {
        super.onActive()
        if (!loaded || dirty) {
            load()
        }
    }

    private fun onContentChanged() {
        if (!hasActiveObservers()) {
            dirty = true
            return
        }
        if (reloadPosted) {
            return
        }
        val wait = lastLoadTime + contentObserverThreshold - SystemClock.uptimeMillis()
        if (wait > 0) {
            reloadPosted = true
            mainHandler.postDelayed(reload, wait)
        } else {
            load()
        }
    }

    private fun load() {
        loaded = true
        dirty = false
        lastLoadTime = SystemClock.uptimeMillis()
        executor.execute {
            val newCursor = try {
                query()
            } catch (e: RuntimeException) {
                null
            } ?: return@execute
            val value = try {
                convert(newCursor)
            } catch (e: RuntimeException) {
                newCursor.close()
                return@execute
            }
            mainHandler.post { swapCursor(newCursor) }
            postValue(value)
        }
    }

    private fun swapCursor(newCursor: Cursor) {
        val old = cursor
        if (old === newCursor) return
        if (observerUris == null) {
            old?.unregisterContentObserver(observer)
            newCursor.registerContentObserver(observer)
        }
        cursor = newCursor
        old?.close()
    }

    private companion object {
        val executor: Executor = Executors.newFixedThreadPool(2) { runnable ->
            Thread(runnable, "CursorLiveData").apply { isDaemon = true }
        }
    }
}
