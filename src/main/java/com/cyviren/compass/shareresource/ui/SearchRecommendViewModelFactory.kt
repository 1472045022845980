/*
 * A no-argument function that supplies a ViewModel factory. It uses the one it was given, or a new
 * NewInstanceFactory when that one is null.
 */
package com.cyviren.compass.shareresource.ui

import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

internal class SearchRecommendViewModelFactory(
    private val activityFactory: ViewModelProvider.Factory?
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // The fallback creates view models through their no-argument constructors, so it only
        // works for view models that have one.
        return activityFactory ?: ViewModelProvider.NewInstanceFactory()
    }
}
