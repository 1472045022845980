@file:JvmName("ShareViewModelKt")

package com.cyviren.compass.extension

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.viewmodel.AppViewModelFactory

/**
 * A view model shared by every host that asks under the same [key] (by default the class name):
 * it lives in the [VMStore] kept under that key in [vmStores] until the last host that used it is
 * destroyed. The app factory builds it on first use.
 */
inline fun <reified VM : ViewModel> Fragment.shareViewModels(key: String = VM::class.java.name): Lazy<VM> =
    lazy(LazyThreadSafetyMode.NONE) {
        val store = vmStores.getOrPut(key) { VMStore() }
        store.register(this)
        val application = activity?.application ?: BaseApplication.getInstance2()
        ViewModelProvider(store, AppViewModelFactory.getFactory(application))[VM::class.java]
    }
