/*
 * Lets an observer follow its owner's lifecycle only up to destruction. observe and
 * observeWithLifecycle register through the versioned observeForever of the base class and add
 * this object as a lifecycle observer of the owner. Each owner–observer pair is remembered. When
 * that owner reaches ON_DESTROY, onDestroy removes its observers and detaches from its lifecycle.
 * Until then the observer stays active whether the owner is started or stopped.
 */
package com.cyviren.compass.unpeeklivedata

import androidx.annotation.NonNull
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * 防止数据倒灌问题live data
 */
class AntiBackFlowLiveData<T> : AntiBackFlowLiveDataBase<T>(), DefaultLifecycleObserver {

    private val lifecycleOwners: MutableList<LifecycleOwner> = mutableListOf()
    private val observerPairs: MutableList<Pair<LifecycleOwner, Observer<in T>>> = mutableListOf()

    /**
     * Goes through observeForever rather than LiveData's lifecycle-bound observe, so no STARTED
     * check gates delivery; only onDestroy ends it.
     */
    fun observeWithLifecycle(@NonNull lifecycleOwner: LifecycleOwner, @NonNull observer: Observer<in T>) {
        super.observeForever(observer)
        lifecycleOwner.lifecycle.addObserver(this)
        lifecycleOwners.add(lifecycleOwner)
        // Every registration is kept in observerPairs so onDestroy removes all of them.
        observerPairs.add(lifecycleOwner to observer)
    }

    /**
     * Routes the standard LiveData.observe call into the same forever-plus-destroy bookkeeping.
     */
    override fun observe(@NonNull owner: LifecycleOwner, @NonNull observer: Observer<in T>) {
        observeWithLifecycle(owner, observer)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Iterating a filtered copy lets entries be removed from the original lists without
        // concurrent modification.
        observerPairs.filter { it.first == owner }.forEach {
            // The raw observer is enough here because the base class matches its wrapper by the
            // inner observer alone.
            removeObserver(it.second)
            observerPairs.remove(it)
        }
        // The owner is added once per registration, so every copy is dropped and detached here.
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
