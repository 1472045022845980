/*
 * Zero-argument function that returns the fragment-scoped `VideoResourcesViewModel`, created
 * through the shared factory from `ViewModelFactories`.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.shareresource.viewmodel.VideoResourcesViewModel
import kotlin.jvm.functions.Function0
import com.cyviren.compass.shareresource.ui.DetailContentFragment

class VideoResourcesViewModelProvider(
    private val fragment: DetailContentFragment
) : Function0<VideoResourcesViewModel> {

    override fun invoke(): VideoResourcesViewModel {
        return createVideoResourcesViewModel()
    }

    fun createVideoResourcesViewModel(): VideoResourcesViewModel {
        val curApplication = fragment.activity?.application
        // A detached fragment gives a null application, which also fails this check and throws.
        if (curApplication !is BaseApplication) {
            throw IllegalStateException("curApplication($curApplication) is not BaseApplication")
        }
        // Scoped to the fragment, so repeated calls on the same fragment return the same view
        // model instance.
        return ViewModelProvider(
            fragment,
            ViewModelFactories.viewModelFactoryProvider.createFactory(curApplication)
        ).get(VideoResourcesViewModel::class.java)
    }
}
