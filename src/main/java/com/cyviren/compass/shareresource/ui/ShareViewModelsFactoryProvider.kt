/*
 * Returns the injected ViewModel factory, or a NewInstanceFactory when null was passed, so callers
 * always get a non-null factory.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelProvider

internal class ShareViewModelsFactoryProvider(private val factory: ViewModelProvider.Factory?) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return factory ?: ViewModelProvider.NewInstanceFactory()
    }
}
