/*
 * A LiveData whose observers are registered with observeForever and tracked by their owner's
 * hashCode, with this object listening to each owner's lifecycle. When an owner is destroyed,
 * onDestroy unregisters that owner's observers and stops listening to it.
 */
package com.jaldevel.drive.unpeeklivedata

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class AntiBackFlowLiveData<T> : BaseLiveData<T>(), DefaultLifecycleObserver {

    private val owners = mutableListOf<LifecycleOwner>()
    private val ownerObservers = mutableListOf<Pair<Int, Observer<in T>>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        observeWithOwner(owner, observer)
    }

    fun observeWithOwner(lifecycleOwner: LifecycleOwner, observer: Observer<in T>) {
        // The observer is not bound to the owner here; it is removed only through this object's
        // own lifecycle subscription on the next line.
        super.observeForever(observer)
        lifecycleOwner.lifecycle.addObserver(this)
        owners.add(lifecycleOwner)
        ownerObservers.add(lifecycleOwner.hashCode() to observer)
    }

    /**
     * Removes every observer stored under this owner's hash code, then stops watching that owner's
     * lifecycle.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        val removeFromObserver = ownerObservers.filter { it.first == owner.hashCode() }
        // filter returns a new list, so removing from ownerObservers inside the loop does not
        // disturb the iteration.
        removeFromObserver.forEach {
            removeObserver(it.second)
            ownerObservers.remove(it)
        }

        owners.filter { it == owner }.forEach {
            it.lifecycle.removeObserver(this)
            owners.remove(it)
        }
        super.onDestroy(owner)
    }
}
