/*
 * Backs a single share-link detail screen: it exposes the link list for one link id, copies its
 * short link, and cancels the share after user confirmation. beginLoading supplies the loading
 * dialog and linkId. Because detail is lazy and reads linkId on first access, shareLinkDetail
 * should be read only after beginLoading, or the use case receives -1. Copy and cancel show the
 * dialog, and their result handlers dismiss it. A successful cancel asks the IShareLink service,
 * when one is registered, to clear all shares, and then runs onSuccess.
 */
package com.cyviren.compass.sharelink.ui.viewmodel

import com.valnetec.drive.R
import android.app.Application
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.jaldevel.drive.base.network.NetworkUtils
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.usecase.CopyShortLinkUseCase
import com.cyviren.compass.sharelink.domain.usecase.GetShareLinkListUseCase
import com.cyviren.compass.sharelink.model.ShareLink
import com.cyviren.compass.sharelink.model.ShareLinkBatch
import com.cyviren.compass.sharelink.ui.ShareConfirmDialogHelper
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("ShareLinkDetailViewModel")
class ShareLinkDetailViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Evaluated once, on first access; a later beginLoading with another id does not rebuild this
     * LiveData.
     */
    private val detail: LiveData<List<ShareLink>>? by lazy {
        GetShareLinkListUseCase(getApplication(), linkId).action()
    }

    private var dialog: Dialog? = null
    private var linkId: Long = -1

    val shareLinkDetail: LiveData<List<ShareLink>>?
        get() = detail

    fun beginLoading(context: Context, linkId: Long) {
        dialog = LoadingDialog.build(context, context.getString(R.string.loading))
        this.linkId = linkId
    }

    /**
     * The outcome is only logged; the dialog closes whether the copy succeeded or not.
     */
    private fun onShortLinkCopied(b: Boolean) {
        d("$b")
        dialog?.dismiss()
    }

    fun copyShortLink(
        context: Context,
        owner: LifecycleOwner,
        shortLink: String,
        isPublic: Boolean
    ) {
        dialog?.show()
        val uc = CopyShortLinkUseCase(context, owner, linkId, shortLink, isPublic)
        val liveData = uc.action()
        liveData.observe(owner) { onShortLinkCopied(it) }
    }

    /**
     * The dialog is dismissed before branching, so every outcome hides it. Success clears shares
     * and calls back, NetworkError shows a fixed toast, and any other result shows its
     * errorMessage, or a fallback text when that is null.
     */
    private fun handleCancelResult(
        activity: FragmentActivity,
        onSuccess: () -> Unit,
        result: Result<*>,
    ) {
        dialog?.dismiss()
        when (result) {
            is Result.Success -> {
                // Either lookup step may yield null; clearing is then skipped, but onSuccess still
                // runs.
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
        shareLink: ShareLink,
        onSuccess: () -> Unit,
    ) {
        // Held as a lambda so the request runs only after the user confirms and the device is
        // online.
        val onOkBtnClick = {
            dialog?.show()
            ShareLinkBatch(listOf(shareLink)).cancelLinks(activity)?.observe(owner) {
                handleCancelResult(activity, onSuccess, it)
            }
        }
        // The size is fixed at 1 because only one link is cancelled here.
        ShareConfirmDialogHelper().show(
            context = activity,
            size = 1,
            onOkBtnClick = {
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.showToast(activity.getString(R.string.network_error))
                } else {
                    onOkBtnClick()
                }
            },
            onCancelBtnClick = { dialog?.dismiss() },
        )
    }
}
