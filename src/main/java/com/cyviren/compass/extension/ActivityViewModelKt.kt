/*
 * Fetches a view model scoped to this activity and created by the application's shared factory.
 * While the activity's store lives, the provider returns the same instance for a class. If the
 * application is not a BaseApplication, the call fails with IllegalStateException.
 */
@file:JvmName("ActivityViewModelKt")

package com.cyviren.compass.extension

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.BaseViewModel

fun <T : BaseViewModel> FragmentActivity.activityViewModel(viewModelClass: Class<T>): T {
    val curApplication = application
    if (curApplication is BaseApplication) {
        val factory = AppViewModelFactory.getFactory(curApplication)
        val viewModelProvider = ViewModelProvider(this, factory)
        return viewModelProvider[viewModelClass]
    }
    throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
}
