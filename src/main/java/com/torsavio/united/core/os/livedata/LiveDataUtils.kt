package com.torsavio.united.core.os.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.torsavio.kotlin.service.Result

/**
 * The helpers of LiveDataExt.kt for Java callers, and plain observe/set shorthands.
 */
object LiveDataUtils {
    /** A LiveData that holds [mapper] applied to each value of [source]. */
    @JvmStatic
    fun <X, Y> map(source: LiveData<X>, mapper: (X) -> Y): LiveData<Y> =
        androidx.lifecycle.Transformations.map(source) { mapper(it) }

    @JvmStatic
    @JvmOverloads
    fun <T> observe(liveData: LiveData<T>?, owner: LifecycleOwner? = null, observer: (T?) -> Unit) {
        liveData ?: return
        if (owner != null) liveData.observe(owner, Observer { observer(it) })
        else liveData.observeForever { observer(it) }
    }

    @JvmStatic
    fun <T> observeForever(liveData: LiveData<T>?, observer: (T?) -> Unit) = observe(liveData, null, observer)

    /** Hands the next value of liveData to result once (see observeOnce). */
    @JvmStatic
    fun <T> subscribe(liveData: LiveData<T>?, result: (T?) -> Unit) {
        liveData?.observeOnce(action = result)
    }

    /**
     * Adds the observer unless it already observes liveData: observeForever keeps one registration
     * per observer, so a call from the observer's own callback neither delivers the value again nor
     * loops.
     */
    @JvmStatic
    fun <T> observeForeverSafe(liveData: LiveData<T>?, observer: Observer<T>) {
        liveData ?: return
        liveData.observeForever(observer)
    }

    @JvmStatic
    @JvmOverloads
    fun <T> observeValue(liveData: LiveData<T>?, owner: LifecycleOwner? = null, result: (T?) -> Unit) {
        liveData?.observeValue(owner, result)
    }

    @JvmStatic
    @JvmOverloads
    fun <T> observeOnce(liveData: LiveData<T>?, owner: LifecycleOwner? = null, action: (T?) -> Unit) {
        liveData?.observeOnce(owner, action)
    }

    /** Hands the next Result itself to onResponse. */
    @JvmStatic
    @JvmOverloads
    fun <T> observeResult(liveData: LiveData<Result<T>>?, owner: LifecycleOwner? = null, onResponse: (Result<T>?) -> Unit) {
        liveData?.observeOnce<Result<T>>(owner, action = onResponse)
    }

    @JvmStatic
    fun <T> set(liveData: MutableLiveData<T>?, value: T) {
        liveData?.updateValue(value)
    }

    @JvmStatic
    fun <T> updateValue(liveData: MutableLiveData<T>?, value: T) = set(liveData, value)

    @JvmStatic
    fun <T> setValueSafely(liveData: MutableLiveData<T>?, value: T) = set(liveData, value)
}
