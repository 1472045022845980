package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the given factory, or a [ViewModelProvider.NewInstanceFactory] when none was given.
 */
@PublishedApi
internal class FactorySupplier(private val factory: ViewModelProvider.Factory?) :
    () -> ViewModelProvider.Factory {

    /**
     * A null factory yields a fresh NewInstanceFactory per call, which needs ViewModel classes
     * with no-argument constructors.
     */
    override fun invoke(): ViewModelProvider.Factory = factory ?: ViewModelProvider.NewInstanceFactory()
}
