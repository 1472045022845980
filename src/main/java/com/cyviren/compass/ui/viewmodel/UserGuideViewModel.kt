/*
 * Holds a user-guide manager: startGuide creates one for the given view and resets its import
 * hint, and stopGuide refreshes it, doing nothing before startGuide.
 */
package com.cyviren.compass.ui.viewmodel

import android.app.Application
import com.cyviren.compass.ui.userguide.UserGuideManager
import com.cyviren.compass.ui.view.IBaseView
import com.cyviren.compass.viewmodel.BaseViewModel

class UserGuideViewModel(application: Application) : BaseViewModel(application) {
    private var guidePresenter: UserGuideManager? = null

    /**
     * Exposed to Java as getGuidePresenter; null until startGuide runs.
     */
    @get:JvmName("getGuidePresenter")
    val guidePresenterRef get() = guidePresenter

    fun startGuide(iBaseView: IBaseView) {
        guidePresenter = UserGuideManager(iBaseView)
        guidePresenter?.resetImportHint()
    }

    fun stopGuide() {
        guidePresenter?.refresh()
    }
}
