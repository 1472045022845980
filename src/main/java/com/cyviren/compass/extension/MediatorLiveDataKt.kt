/*
 * Provides map and switch-map extensions on LiveData that each return a MediatorLiveData, or an
 * AntiBackFlowMediatorLiveData when antiBackFlow is true. Each registers the receiver as a source
 * of the result. Map writes the transformed value. Switch-map follows whichever inner LiveData the
 * function last returned and forwards its values. switchMapAlt follows the same steps as
 * switchMap.
 */
package com.cyviren.compass.extension

import androidx.annotation.MainThread
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.cyviren.compass.unpeeklivedata.AntiBackFlowMediatorLiveData

@MainThread
fun <X, Y> LiveData<X>.mapLiveData(
    antiBackFlow: Boolean = false,
    mapFunction: Function<X, Y>
): MediatorLiveData<Y> {
    val result = if (antiBackFlow) {
        AntiBackFlowMediatorLiveData<Y>()
    } else {
        MediatorLiveData<Y>()
    }
    // Each emission of the receiver is mapped and set at once. The mediator only observes the
    // receiver while the result has active observers.
    result.addSource(this) { x -> result.value = mapFunction.apply(x) }
    return result
}

@MainThread
fun <X, Y> LiveData<X>.switchMap(
    antiBackFlow: Boolean = false,
    switchMapFunction: Function<X, LiveData<Y>>
): MediatorLiveData<Y> {
    val result = if (antiBackFlow) {
        AntiBackFlowMediatorLiveData<Y>()
    } else {
        MediatorLiveData<Y>()
    }
    result.addSource(this, object : Observer<X> {
        // Holds the inner source currently forwarded. Each call gets its own observer, so this
        // state is per result.
        var mSource: LiveData<Y>? = null

        override fun onChanged(X: X) {
            val newLiveData = switchMapFunction.apply(X)
            // Returning the same instance keeps the existing subscription instead of removing and
            // re-adding it, which would deliver its current value again.
            if (mSource === newLiveData) {
                return
            }
            if (mSource != null) {
                // Detaching the old inner source stops its later values from reaching result.
                result.removeSource(mSource!!)
            }
            mSource = newLiveData
            // If the function returns null, result has no inner source and keeps its last value.
            if (mSource != null) {
                result.addSource(mSource!!) { x -> result.value = x }
            }
        }
    })
    return result
}

@MainThread
fun <X, Y> LiveData<X>.switchMapAlt(
    antiBackFlow: Boolean = false,
    switchMapFunction: Function<X, LiveData<Y>>
): MediatorLiveData<Y> {
    val result = if (antiBackFlow) {
        AntiBackFlowMediatorLiveData<Y>()
    } else {
        MediatorLiveData<Y>()
    }
    result.addSource(this, object : Observer<X> {
        var mSource: LiveData<Y>? = null

        override fun onChanged(X: X) {
            val newLiveData = switchMapFunction.apply(X)
            if (mSource === newLiveData) {
                return
            }
            if (mSource != null) {
                result.removeSource(mSource!!)
            }
            mSource = newLiveData
            if (mSource != null) {
                result.addSource(mSource!!) { x -> result.value = x }
            }
        }
    })
    return result
}
