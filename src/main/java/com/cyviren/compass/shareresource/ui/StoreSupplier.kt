package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelStore
import com.cyviren.compass.extension.VMStore

/**
 * Supplies the [ViewModelStore] of the given [VMStore].
 */
@PublishedApi
internal class StoreSupplier(private val store: VMStore) : () -> ViewModelStore {

    /**
     * Looked up on every call rather than at construction, so each invoke gets the store's current
     * value.
     */
    override fun invoke(): ViewModelStore = store.getViewModelStore()
}
