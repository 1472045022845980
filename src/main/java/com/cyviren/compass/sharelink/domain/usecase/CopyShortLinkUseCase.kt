/*
 * Copies a share link to the clipboard and reports the outcome through a LiveData of Boolean.
 * Public shares copy the short link at once. Other shares first ask the IShareLink service, found
 * through ComponentManager, for data keyed by the share id, then handleCopyResult builds the text,
 * copies it and posts true or false. On success either path saves the short link to ShareLinkStore
 * and shows a toast.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink

@Tag("CopyShortLinkUseCase")
class CopyShortLinkUseCase(
    context: Context,
    owner: LifecycleOwner,
    shareId: Long,
    shortLink: String,
    isPublic: Boolean
) : UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    /**
     * Each call makes a fresh MutableLiveData. If no IShareLink service is registered, the
     * null-checked calls skip the request, so the returned LiveData never receives a value.
     */
    override val action: () -> LiveData<Boolean> = {
        val copyResult = MutableLiveData<Boolean>()
        if (isPublic) {
            ClipboardUtils.copyText(shortLink, context)
            ShareLinkStore.saveShareLink(shortLink)
            ToastUtils.showToast(context, context.getString(R.string.jaldevel_share_copy_success))
            copyResult.postValue(true)
        } else {
            val shareLink = ComponentManager.getInstance().getBaseActivityCallback()
                ?.getService(IShareLink::class.java.name) as IShareLink?
            shareLink?.getShareUrl(
                shareId,
                buildCommonParameters(Account, context)
            )?.observe(owner) { result ->
                handleCopyResult(context, shortLink, copyResult, result)
            }
        }
        copyResult
    }

    private fun handleCopyResult(
        context: Context,
        shortLink: String,
        copyResult: MutableLiveData<Boolean>,
        result: Result<*>
    ) {
        when (result) {
            is Result.Success -> {
                // The clipboard text is formatted from share_file_copy_url with an empty first
                // argument, the short link and the returned data, but ShareLinkStore still stores
                // only the bare short link.
                val shareUrl = context.getString(
                    R.string.share_file_copy_url,
                    "",
                    shortLink,
                    result.data
                )
                ShareLinkStore.saveShareLink(shortLink)
                ClipboardUtils.copyText(shareUrl, context)
                ToastUtils.showToast(context, context.getString(R.string.jaldevel_share_copy_success))
                copyResult.postValue(true)
            }

            is Result.NetworkError -> {
                // Network errors get their own toast; any other non-success result falls to the
                // generic failure branch below.
                copyResult.postValue(false)
                ToastUtils.showToast(context, context.getString(R.string.network_unused))
            }

            else -> {
                copyResult.postValue(false)
                ToastUtils.showToast(context, context.getString(R.string.jaldevel_share_copy_fail))
            }
        }
    }
}
