/*
 * Supplies the given view model factory, or a NewInstanceFactory when none was given.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelProvider

class ShareViewModelFactoryLookup(private val factory: ViewModelProvider.Factory?) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory =
        factory ?: ViewModelProvider.NewInstanceFactory()
}
