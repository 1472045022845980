/*
 * Builds a SeriesFeedViewModel scoped to the fragment, using the factory obtained for the
 * activity's application.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.shareresource.viewmodel.SeriesFeedViewModel
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SeriesFeedViewModelLazy(
    private val fragment: DetailContentFragment
) : Function0<SeriesFeedViewModel> {

    private fun createSeriesFeedViewModel(): SeriesFeedViewModel {
        val curApplication = fragment.activity?.application
        // Throws IllegalStateException when the fragment has no activity or the application is not
        // a BaseApplication; the smart cast lets it reach getFactory.
        check(curApplication is BaseApplication) {
            "curApplication($curApplication) is not BaseApplication"
        }
        // With the fragment as owner, the model lives as long as the fragment, not the activity.
        val provider = ViewModelProvider(
            fragment,
            ViewModelFactories.getFactory(curApplication)
        )
        return provider.get(SeriesFeedViewModel::class.java)
    }

    override fun invoke(): SeriesFeedViewModel {
        return createSeriesFeedViewModel()
    }
}
