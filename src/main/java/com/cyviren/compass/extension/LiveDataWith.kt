package com.cyviren.compass.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations

/** Emits [transform]'s result for every value of this LiveData (null values included). */
fun <X, Y> LiveData<X>.mapWith(transform: (X?) -> Y): LiveData<Y> {
    val result = MediatorLiveData<Y>()
    result.addSource(this) { result.value = transform(it) }
    return result
}

/** Follows the LiveData that [transform] returns for the latest value of this one. */
fun <X, Y> LiveData<X>.switchMapWith(transform: (X) -> LiveData<Y>): LiveData<Y> =
    Transformations.switchMap(this) { transform(it) }
