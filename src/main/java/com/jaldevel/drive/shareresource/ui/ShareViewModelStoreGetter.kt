/*
 * Supplies the holder's ViewModelStore, asking the holder again on every call instead of keeping
 * the store.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelStore
import com.jaldevel.drive.extension.ViewModelStoreHolder

class ShareViewModelStoreGetter(
    private val holder: ViewModelStoreHolder,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return holder.getViewModelStore()
    }
}
