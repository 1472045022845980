/*
 * Only ends the fragment's loading state; no toast or player event follows.
 */
package com.jaldevel.drive.shareresource.ui
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SaveFileStopLoadingAction(
    private val fragment: DetailContentFragment
) : Function0<Unit> {

    override fun invoke() {
        fragment.stopLoading()
    }
}
