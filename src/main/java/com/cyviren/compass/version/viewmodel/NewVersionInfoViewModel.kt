/*
 * Gives the UI a view of version updates by handing each call to an IUpdate helper, and holds the
 * latest new-version info as LiveData. The helper is built once, on first use, and only if the top
 * activity at that moment is a FragmentActivity. If it is not, the helper stays null for the life
 * of this view model: calls do nothing, getters return null and hasUpdate returns false.
 * loadVersionInfo reads its data from DeviceUtil, not from the helper.
 */
package com.cyviren.compass.version.viewmodel

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cyviren.compass.ActivityLifecycleManager
import com.cyviren.compass.ui.versionupdate.VersionUpdateHelper
import com.cyviren.compass.update.NewVersionInfo
import com.cyviren.compass.util.DeviceUtil
import com.cyviren.compass.versionupdate.IUpdate
import com.cyviren.compass.viewmodel.BaseViewModel
import java.lang.ref.WeakReference

class NewVersionInfoViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        fun createHelperFrom(
            newVersionInfoViewModel: NewVersionInfoViewModel,
            context: Context,
            reference: WeakReference<FragmentActivity>
        ) = newVersionInfoViewModel.createHelper(context, reference)
    }

    private val _versionInfo = MutableLiveData<NewVersionInfo?>(null)
    val versionInfo: LiveData<NewVersionInfo?> = _versionInfo

    // Only available when the top activity is a FragmentActivity
    private val updateHelper by lazy {
        (ActivityLifecycleManager.getTopActivity() as? FragmentActivity)?.let {
            // The activity is held weakly so the helper does not keep it alive after it is
            // destroyed.
            createHelperFrom(this, application, WeakReference(it))
        }
    }

    private fun createHelper(context: Context, reference: WeakReference<FragmentActivity>): IUpdate {
        return VersionUpdateHelper(reference)
    }
    fun getShowDialog() = updateHelper?.getShowDialog()
    fun getUpdateState() = updateHelper?.getUpdateState()

    fun hasUpdate(): Boolean {
        // Comparing to true maps a missing helper to false.
        return updateHelper?.hasUpdate() == true
    }

    fun checkUpdate(){
        // Arguments are updateOnly false, showNotifyUpdateDlg false and showToast true.
        updateHelper?.checkUpdate(false, false, true)
    }

    override fun onCleared() {
        updateHelper?.release()
    }

    fun updateProgress(progress: Int, max: Int) {
        updateHelper?.updateProgress(progress, max)
    }

    fun loadVersionInfo() {
        // Uses setValue, so this must run on the main thread.
        _versionInfo.value = DeviceUtil.getNewVersionInfo()
    }

    fun dismiss(){
        updateHelper?.dismiss()
    }
}
