@file:JvmName("FragmentViewModelKt")

package com.cyviren.compass.extension

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.viewmodel.AppViewModelFactory
import com.cyviren.compass.viewmodel.BaseViewModel

/**
 * Activity-scoped lookup with the default factory; null while the fragment has no activity.
 */
fun <T : BaseViewModel> Fragment.findViewModel(viewModelClass: Class<T>): T? {
    return activity?.let { ViewModelProviders.of(it).get(viewModelClass) }
}

/** The same lookup with the class as type argument. */
inline fun <reified T : BaseViewModel> Fragment.findViewModel(): T? = findViewModel(T::class.java)

/** The same lookup for callers that pass the fragment. */
@JvmName("findViewModelOf")
fun <T : ViewModel> findViewModel(fragment: Fragment, viewModelClass: Class<T>): T? {
    return fragment.activity?.let { ViewModelProviders.of(it).get(viewModelClass) }
}

fun <T : BaseViewModel> Fragment.getViewModel(viewModelClass: Class<T>): T {
    // Falls back to the global application when detached; the instance is scoped to this fragment.
    val curApplication = (activity?.application ?: BaseApplication.getInstance2())
    if (curApplication is BaseApplication) {
        val factory = AppViewModelFactory.getFactory(curApplication)
        val viewModelProvider = ViewModelProvider(this, factory)
        return viewModelProvider[viewModelClass]
    }
    throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
}

/** The activity-scoped instance for callers that pass the fragment; null while it has no activity. */
@JvmName("getViewModelOf")
fun <T : BaseViewModel> getViewModel(fragment: Fragment, viewModelClass: Class<T>): T? =
    fragment.activity?.activityViewModel(viewModelClass)
