/*
 * Returns the supplied factory when one is present. When it is null, each call creates a new
 * NewInstanceFactory instead of reusing one.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProvider

/**
 * 共享 ViewModel 的 factory 提供者：取传入的 factory，为空时回退到 NewInstanceFactory。
 */
class SharedViewModelFactoryProvider(
    private val factory: ViewModelProvider.Factory?
) : (() -> ViewModelProvider.Factory) {
    override fun invoke(): ViewModelProvider.Factory = factory ?: ViewModelProvider.NewInstanceFactory()
}
