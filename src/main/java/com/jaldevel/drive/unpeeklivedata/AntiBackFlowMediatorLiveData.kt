/*
 * The mediator counterpart of AntiBackFlowLiveData: each observe call registers the observer with
 * observeForever, stores it with the owner's hashCode and subscribes to the owner's lifecycle.
 * When the owner's onDestroy arrives, the matching observers and the lifecycle subscription are
 * both dropped.
 */
package com.jaldevel.drive.unpeeklivedata

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

class AntiBackFlowMediatorLiveData<T> : BaseMediatorLiveData<T>(), DefaultLifecycleObserver {

    private val owners = mutableListOf<LifecycleOwner>()
    private val ownerObservers = mutableListOf<Pair<Int, Observer<in T>>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        observeWithOwner(owner, observer)
    }

    /**
     * 在 onDestroy 时自动解除 observer 关联
     */
    fun observeWithOwner(lifecycleOwner: LifecycleOwner, observer: Observer<in T>) {
        // This is not owner-bound, so without the lifecycle subscription below the observer would
        // never be removed.
        super.observeForever(observer)
        lifecycleOwner.lifecycle.addObserver(this)
        owners.add(lifecycleOwner)
        ownerObservers.add(lifecycleOwner.hashCode() to observer)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Every registration is kept with its owner's hashCode, so all of the owner's observers go.
        val removeFromObserver = ownerObservers.filter { it.first == owner.hashCode() }
        removeFromObserver.forEach {
            removeObserver(it.second)
            ownerObservers.remove(it)
        }

        // Each observeWithOwner call appends the owner again, so every equal copy is dropped;
        // iterating a filtered copy keeps the removal safe.
        owners.filter { it == owner }.forEach {
            it.lifecycle.removeObserver(this)
            owners.remove(it)
        }
        super.onDestroy(owner)
    }
}
