package com.torsavio.united.core.os.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Maps every value of this LiveData with [transform] and emits the result only when it differs
 * from the last one emitted.
 */
fun <T, R> LiveData<T>.distinctUntilChangedMap(transform: (T) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    var emitted = false
    result.addSource(this) { value ->
        val mapped = transform(value)
        if (!emitted || result.value != mapped) {
            emitted = true
            result.value = mapped
        }
    }
    return result
}

/** Removes [observer] when there is one; a null observer changes nothing. */
fun <T> LiveData<T>.removeObserverSafely(observer: Observer<T>?) {
    observer?.let { removeObserver(it) }
}
