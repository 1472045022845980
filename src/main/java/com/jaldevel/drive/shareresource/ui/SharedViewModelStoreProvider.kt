package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelStore

import com.jaldevel.drive.extension.ViewModelStoreHolder

/**
 * 共享 ViewModel 的 store 提供者：返回 [holder] 的 viewModelStore。
 */
class SharedViewModelStoreProvider(
    private val holder: ViewModelStoreHolder
) : (() -> ViewModelStore) {
    /**
     * ViewModels created through this store follow holder's lifetime, not the caller's.
     */
    override fun invoke(): ViewModelStore = holder.viewModelStore
}
