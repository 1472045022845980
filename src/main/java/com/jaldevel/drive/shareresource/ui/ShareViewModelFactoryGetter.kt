/*
 * Supplies the ViewModel factory given at construction. When none was given, it supplies a
 * NewInstanceFactory, which builds view models through their no-argument constructors.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProvider

class ShareViewModelFactoryGetter(
    private val factory: ViewModelProvider.Factory?,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        if (factory != null) {
            return factory
        }

        // A new factory is created on every call while none was given.
        return ViewModelProvider.NewInstanceFactory()
    }
}
