/*
 * Keeps a value and copies every assignment, including the initial one, into a MutableLiveData
 * through postValue, so observers added with observe or through getLiveData get the updates on the
 * main thread.
 */
package com.cyviren.compass.shareresource.ui.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.cyviren.compass.network.request.Delegate

class LiveDataDelegate<T>(initial: T) : Delegate<T> {

    private val liveData = MutableLiveData<T>()

    var value: T = initial
        set(value) {
            field = value
            // postValue hands the value to the main thread, so several quick sets may reach
            // observers only as the last one.
            liveData.postValue(value)
        }

    init {
        liveData.postValue(value)
    }

    fun getLiveData(): MutableLiveData<T> = liveData

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        liveData.observe(owner, observer)
    }
}
