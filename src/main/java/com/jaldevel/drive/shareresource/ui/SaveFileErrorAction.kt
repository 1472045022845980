/*
 * Handles a failed save by first ending the fragment's loading state and then showing the
 * save-failed toast.
 */
package com.jaldevel.drive.shareresource.ui

import com.jaldevel.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.shareresource.ui.DetailContentFragment

private class SaveFileErrorAction(
    private val fragment: DetailContentFragment
) : Function0<Unit> {

    override fun invoke() {
        fragment.stopLoading()
        ToastUtils.showToast(R.string.save_failed)
    }
}
