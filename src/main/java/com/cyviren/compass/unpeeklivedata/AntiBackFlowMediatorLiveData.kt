/*
 * Adds owner-bound cleanup on top of the versioned mediator base. observe and observeWithLifecycle
 * register via observeForever, attach this object to the owner's lifecycle and record the
 * owner–observer pair. On ON_DESTROY, onDestroy removes every observer paired with that owner and
 * detaches from its lifecycle. Delivery is therefore not paused while the owner is stopped; it
 * ends only at destruction.
 */
package com.cyviren.compass.unpeeklivedata

import androidx.annotation.NonNull
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * 防止数据倒灌问题live data
 */
class AntiBackFlowMediatorLiveData<T> : AntiBackFlowMediatorLiveDataBase<T>(), DefaultLifecycleObserver {

    private val lifecycleOwners: MutableList<LifecycleOwner> = mutableListOf()
    private val ownerObservers: MutableList<Pair<LifecycleOwner, Observer<in T>>> = mutableListOf()

    fun observeWithLifecycle(@NonNull lifecycleOwner: LifecycleOwner, @NonNull observer: Observer<in T>) {
        super.observeForever(observer)
        lifecycleOwner.lifecycle.addObserver(this)
        lifecycleOwners.add(lifecycleOwner)
        // Every observer is kept in ownerObservers for onDestroy.
        ownerObservers.add(lifecycleOwner to observer)
    }

    override fun observe(@NonNull owner: LifecycleOwner, @NonNull observer: Observer<in T>) {
        observeWithLifecycle(owner, observer)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Filtering into a new list first keeps removal from ownerObservers during the loop free
        // of concurrent modification. removeObserver gets the raw observer, which the base class
        // matches to its wrapper.
        ownerObservers.filter { it.first == owner }.forEach {
            removeObserver(it.second)
            ownerObservers.remove(it)
        }
        // The owner appears once per registration, so every copy is dropped and detached.
        lifecycleOwners.filter { it == owner }.forEach {
            it.lifecycle.removeObserver(this)
            lifecycleOwners.remove(it)
        }
        super.onDestroy(owner)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }
}
