/*
 * Backs the share-link list screen: it fetches the list when constructed, copies a link's short
 * link, cancels selected shares, and looks up links by fsId. Instead of a dialog, it reports busy
 * state through processing. That value is posted true before a copy or cancel, and false when the
 * result arrives or the user declines the confirmation. Cancelling confirms with the user, checks
 * connectivity, sends at most 50 links, and on success clears shares through the IShareLink
 * service before calling onSuccess. loading is never written here, so isLoading reads false until
 * a caller sets it.
 */
package com.cyviren.compass.sharelink.ui.viewmodel

import com.valnetec.drive.R
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.usecase.CopyShortLinkUseCase
import com.cyviren.compass.sharelink.domain.usecase.GetShareLinkByFsIdUseCase
import com.cyviren.compass.sharelink.domain.usecase.GetShareLinkListUseCase
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.model.ShareLinkBatch
import com.cyviren.compass.sharelink.ui.ShareConfirmDialogHelper
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("ShareLinkListViewModel")
class ShareLinkListViewModel(
    application: Application,
) : BaseViewModel(application) {

    /**
     * Built in the initializer, so the fetch starts once per view model instance, and no link id
     * is passed.
     */
    val shareLinks: LiveData<List<ShareLink>>? =
        GetShareLinkListUseCase(getApplication()).action()

    val loading = MutableLiveData<Boolean>()

    /**
     * Reads false while loading has no value yet.
     */
    val isLoading: Boolean
        get() = loading.value ?: false

    /**
     * The result b is ignored, so processing is cleared whether or not the copy succeeded.
     */
    private fun onShortLinkCopied(b: Boolean) {
        processing.postValue(false)
    }

    /**
     * Updated with postValue so any thread may write it; if several posts happen before the main
     * thread runs, observers see only the latest value.
     */
    val processing = MutableLiveData<Boolean>()

    /**
     * Clears processing before branching, so the busy state ends on every outcome.
     */
    private fun handleCancelResult(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        result: Result<*>,
    ) {
        processing.postValue(false)
        when (result) {
            is Result.Success -> {
                // Either lookup step may return null; clearing is then skipped, but onSuccess
                // still runs.
                ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name)?.let {
                    (it as IShareLink).clearAllShares(
                        Account.instance.buildCommonParameters(activity)
                    )
                }
                onSuccess()
            }

            is Result.NetworkError -> {
                ToastUtils.showToast(activity.getString(R.string.network_error))
            }

            else -> {// Failure
                ToastUtils.showToast(result.errorMessage ?: activity.getString(R.string.network_error_msg))
            }
        }
    }

    fun cancelShare(
        activity: FragmentActivity,
        owner: LifecycleOwner,
        shareLinks: Collection<ShareLink>,
        onSuccess: () -> Unit,
    ) {
        // With 120 selected links, take(50) sends the first 50 in the collection's iteration
        // order, and this call does not cancel the other 70.
        val onOkBtnClick = {
            processing.postValue(true)
            // at most 50 links per request
            ShareLinkBatch(shareLinks.take(50)).cancelLinks(activity)?.observe(owner) {
                handleCancelResult(activity, onSuccess, it)
            }
        }
        // size is the full selection count, not the 50-link cap used in the request.
        ShareConfirmDialogHelper().show(
            context = activity,
            size = shareLinks.size,
            onOkBtnClick = {
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.showToast(activity.getString(R.string.network_error))
                } else {
                    onOkBtnClick()
                }
            },
            onCancelBtnClick = {
                processing.postValue(false)
            }
        )
    }

    fun copyShortLink(
        context: Context,
        owner: LifecycleOwner,
        shareLink: ShareLink
    ) {
        processing.postValue(true)
        // isPublic is stored as an Int; only 1 maps to true, and any other value counts as not
        // public.
        val uc = CopyShortLinkUseCase(
            context,
            owner,
            shareLink.id,
            shareLink.shortLink,
            shareLink.isPublic == 1
        )
        val liveData = uc.action()
        liveData.observe(owner) { onShortLinkCopied(it) }
    }

    /**
     * Defaults to -1 and should be set before calling getShareLinkByFsId, which reads it at call
     * time.
     */
    var fsId: Long = -1

    /**
     * Each call builds a new use case and a new LiveData, so callers should observe the returned
     * instance rather than call this again for every update.
     */
    fun getShareLinkByFsId(): LiveData<List<ShareLink>>? {
        return GetShareLinkByFsIdUseCase(getApplication(), fsId).action()
    }
}
