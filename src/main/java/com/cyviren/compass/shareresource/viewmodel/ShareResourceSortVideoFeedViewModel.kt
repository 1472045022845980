/*
 * Holds the one-off actions of a sorted video feed: adding an offline download task and reporting
 * it, reading a locally stored resource by resource id or share id, and flipping a like. Each call
 * returns its own LiveData from DriveContext or a use case, and the class keeps no state between
 * calls.
 */
package com.cyviren.compass.shareresource.viewmodel

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.united.core.os.livedata.doOnLiveDataResult
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.R
import com.cyviren.compass.ads.AdManager
import com.cyviren.compass.ads.view.showAddRestAdDialog
import com.cyviren.compass.dynamic.business.db.shareresource.model.ShareFileContract
import com.cyviren.compass.shareresource.domain.usecase.GetOneShareResourceLocalUseCase
import com.cyviren.compass.shareresource.domain.usecase.LikeShareResourceUseCase
import com.cyviren.compass.shareresource.model.ShareResourceDataItem
import com.cyviren.compass.viewmodel.BaseViewModel
import rubik.generate.context.jaldevel_com_synetor_drive.DriveContext

class ShareResourceSortVideoFeedViewModel(application: Application) : BaseViewModel(application) {

    /**
     * A non-zero status maps to (0, 1) and zero maps to (1, 0), so first > 0 only for status 0.
     */
    private fun Int.toggleFlagPair() = if (this != 0) 0 to 1 else 1 to 0

    /**
     * Returns false when the activity is finishing or destroyed; otherwise returns the dialog
     * helper's result, and false makes the caller show a toast.
     */
    private fun showRestTaskAd(activity: FragmentActivity, fileName: String) =
        if (!activity.isDestroyed && !activity.isFinishing) {
            activity.showAddRestAdDialog(fileName, AdManager.instance.videoSaveSuccessDialogAd)
        } else false

    /**
     * The returned LiveData is set once DriveContext reports a status other than -1. A null status
     * becomes -2 and maps to (0, 1); status 0 maps to (1, 0) and triggers the ad dialog or toast.
     */
    fun addOflineDownloadTask(
        activity: BaseActivity,
        itemData: ShareResourceDataItem?,
        resources: SortVideoOfflineDownloadParams,
        path: String
    ): MutableLiveData<Pair<Int, Int>> {
        val result = MutableLiveData<Pair<Int, Int>>()
        DriveContext.addOfflineDownloadTask(
            activity,
            resources.url,
            path,
            "",
            "telravo_search",
            0,
            null
        )?.doOnLiveDataResult {
            val earlySourceValue = it ?: -2
            if (earlySourceValue == -1) return@doOnLiveDataResult
            result.value = earlySourceValue.toggleFlagPair().apply {
                // The toast appears only for the (1, 0) outcome when no ad dialog was shown; the
                // dialog falls back to a generic save-success text when the item has no file name.
                if (first > 0 && !showRestTaskAd(activity, itemData
                        ?.shareInfo?.fileName
                        ?: activity.getString(R.string.videoplayer_save_success))) {
                    ToastUtils.showTextToast(activity.getString(R.string.offline_add_task_success, 1))
                }
            }
        }
        return result
    }

    fun getOneLocalResource(
        context: Context,
        resourceId: Long
    ): LiveData<ShareResourceDataItem>? {
        return GetOneShareResourceLocalUseCase(context.applicationContext, resourceId).action()
    }

    /** The locally stored resource of the share [shareId]; it emits again when the row changes (e.g. a like). */
    fun getResourceDetail(
        context: Context,
        shareId: Long
    ): LiveData<ShareResourceDataItem>? {
        // Passing ShareFileContract.SHARE_ID makes the lookup go by share id.
        return GetOneShareResourceLocalUseCase(context.applicationContext, shareId, ShareFileContract.SHARE_ID).action()
    }

    /**
     * Computes the opposite like state and moves likeNum by one. Any state other than LIKE counts
     * as not liked, e.g. liked with 5 becomes UNLIKE with 4, and unliked with 5 becomes LIKE with
     * 6. itemData itself is not changed here.
     */
    fun likeResource(
        context: Context,
        itemData: ShareResourceDataItem
    ): LiveData<Boolean>? {
        val id = itemData.resourceInfo.id
        val likeState: Int = if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
            ShareResourceDataItem.LikeStatus.UNLIKE.status
        } else {
            ShareResourceDataItem.LikeStatus.LIKE.status
        }
        val likeNum: Int = if (itemData.resourceInfo.likeState == ShareResourceDataItem.LikeStatus.LIKE.status) {
            itemData.resourceInfo.likeNum - 1
        } else {
            itemData.resourceInfo.likeNum + 1
        }

        return LikeShareResourceUseCase(context, id, likeState, likeNum).action()
    }
}
