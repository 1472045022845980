/*
 * Supplies the view model store of the given VMStore owner, read on each call rather than captured
 * up front.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelStore
import com.cyviren.compass.extension.VMStore

class ShareViewModelStoreLookup(private val composeOwner: VMStore) :
    Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore = composeOwner.viewModelStore
}
