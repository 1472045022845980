/*
 * Shares one lazily created ViewModelStore among several lifecycle hosts. register attaches one
 * observer to each host, and that host's ON_DESTROY detaches it. Once the last host is destroyed,
 * the store is cleared and this owner leaves the vMStores registry.
 */
package com.cyviren.compass.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class VMStore : ViewModelStoreOwner {
    private var store: ViewModelStore? = null
    private val hosts: MutableList<LifecycleOwner> = mutableListOf()

    fun register(host: LifecycleOwner) {
        // A host that is already registered is skipped, so it never gets a second observer.
        if (!hosts.contains(host)) {
            hosts.add(host)
            host.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        host.lifecycle.removeObserver(this)
                        hosts.remove(host)
                        // Once the last host is gone, clear the store and drop it from the registry
                        if (hosts.isEmpty()) {
                            // The store is cleared only if this owner is still in vMStores; an
                            // owner outside the registry keeps its view models.
                            val entry = vMStores.entries.find { it.value == this@VMStore }
                            if (entry != null) {
                                store?.clear()
                                vMStores.remove(entry.key)
                            }
                        }
                    }
                }
            })
        }
    }

    override fun getViewModelStore(): ViewModelStore {
        if (store == null) {
            store = ViewModelStore()
        }
        return store!!
    }
}
