/*
 * Supplies the detail view model to a fragment on demand. Each call finds the fragment's host
 * activity and gets the view model from an activity-scoped ViewModelProvider, using a factory
 * built from the application. Because the scope is the activity, repeated calls within one
 * activity return the same instance.
 */
package com.jaldevel.drive.shareresource.ui

import androidx.lifecycle.ViewModelProvider
import com.cyviren.compass.BaseApplication
import com.jaldevel.drive.viewmodel.ViewModelFactories
import com.jaldevel.drive.shareresource.viewmodel.DetailViewModel
import com.cyviren.compass.shareresource.ui.DetailContentFragment

/**
 * Details页的detailViewModel
 * 这里要求 Application 是 BaseApplication
 */
internal class DetailViewModelProvider(
    private val fragment: DetailContentFragment,
) : () -> DetailViewModel? {
    override fun invoke(): DetailViewModel? = createDetailViewModel()

    /**
     * 创建[DetailViewModel]
     */
    private fun createDetailViewModel(): DetailViewModel? {
        // Returns null when the fragment is not attached to an activity.
        return fragment.activity?.let { activity ->
            val curAppContext = activity.application
            if (curAppContext is BaseApplication) {
                ViewModelProvider(
                    activity,
                    ViewModelFactories.viewModelFactoryProvider.createFactory(curAppContext)
                ).get(DetailViewModel::class.java)
            } else {
                // A host application that is not a BaseApplication crashes here, so a wrong host
                // does not quietly become a null result.
                throw IllegalStateException(
                    "curApplication($curAppContext) is not BaseApplication"
                )
            }
        }
    }
}
