package com.torsavio.kotlin.database.extension

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import com.torsavio.kotlin.database.QueryParams
import com.torsavio.kotlin.extension.e

/** The context of an activity or of an attached fragment; null for other owners. */
fun LifecycleOwner.getContext(): Context? = when (this) {
    is Context -> this
    is Fragment -> context
    else -> null
}

/**
 * Lends an owner's lifecycle to LoaderManager; the view model store is the owner's when it has
 * one, else one of its own that is cleared when the owner is destroyed.
 */
class LifecycleViewModelStoreOwner(private val owner: LifecycleOwner) : LifecycleOwner, ViewModelStoreOwner {
    private val store: ViewModelStore by lazy {
        (owner as? ViewModelStoreOwner)?.viewModelStore ?: ViewModelStore().also { own ->
            owner.lifecycle.addObserver(object : androidx.lifecycle.LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) own.clear()
                }
            })
        }
    }

    override fun getLifecycle(): Lifecycle = owner.lifecycle

    override fun getViewModelStore(): ViewModelStore = store
}

/**
 * Runs a query in the background, maps its cursor with fetch and sets the result on data; a
 * change of the queried uri loads again.
 */
class FetchLoader<T> @JvmOverloads constructor(
    context: Context,
    private val params: QueryParams,
    private val data: MutableLiveData<T>,
    private val fetch: (Cursor) -> T?,
    private val extra: Any? = null
) : AsyncTaskLoader<T?>(context) {

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = onContentChanged()
    }
    private var registered = false
    private var result: T? = null

    override fun onStartLoading() {
        if (!registered) {
            context.contentResolver.registerContentObserver(params.buildUri(), true, observer)
            registered = true
        }
        result?.let { deliverResult(it) }
        if (takeContentChanged() || result == null) forceLoad()
    }

    override fun loadInBackground(): T? {
        val cursor = try {
            context.contentResolver.query(
                params.buildUri(), params.projection(), params.where(), params.whereArgs(), params.sort()
            )
        } catch (e: Exception) {
            e.e()
            null
        } ?: return null
        return try {
            fetch(cursor)
        } finally {
            if (!cursor.isClosed) cursor.close()
        }
    }

    override fun deliverResult(data: T?) {
        result = data
        if (isStarted && data != null) this.data.value = data
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        onStopLoading()
        if (registered) {
            context.contentResolver.unregisterContentObserver(observer)
            registered = false
        }
        result = null
    }
}

/**
 * Hands a prepared loader to LoaderManager.initLoader; the loader delivers its own results.
 */
class CursorLoaderCallback<T>(
    private val loaderManager: LoaderManager?,
    private val loader: Loader<T>
) : LoaderManager.LoaderCallbacks<T> {
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<T> = loader

    override fun onLoadFinished(loader: Loader<T>, data: T) = Unit

    override fun onLoaderReset(loader: Loader<T>) = Unit
}

/**
 * Loads the query under owner's lifecycle into a map keyed by the first of each pair; with
 * throttle, reloads after changes come at most once a second.
 */
fun <K, V> com.torsavio.kotlin.database.Query.fetchMap(
    owner: LifecycleOwner,
    throttle: Boolean,
    something: Cursor.() -> Pair<K, V>
): androidx.lifecycle.LiveData<Map<K, V>> {
    val data = MutableLiveData<Map<K, V>>()
    val context = owner.getContext() ?: return data
    val storeOwner = LifecycleViewModelStoreOwner(owner)
    val fetch: (Cursor) -> Map<K, V> = { cursor ->
        val map = LinkedHashMap<K, V>()
        while (cursor.moveToNext()) {
            val pair = something(cursor)
            map[pair.first] = pair.second
        }
        map
    }
    val loader = FetchLoader(context, QueryParams(this), data, fetch)
    if (throttle) loader.setUpdateThrottle(1000L)
    val manager = LoaderManager.getInstance(storeOwner)
    manager.initLoader(storeOwner.lifecycle.hashCode() + hashCode(), null, CursorLoaderCallback(manager, loader))
    return data
}

