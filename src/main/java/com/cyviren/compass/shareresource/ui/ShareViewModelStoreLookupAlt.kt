/*
 * Supplies the given VMStore owner's view model store, reading it again on each invocation.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelStore
import com.cyviren.compass.extension.VMStore

class ShareViewModelStoreLookupAlt(private val composeOwner: VMStore) :
    Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore = composeOwner.viewModelStore
}
