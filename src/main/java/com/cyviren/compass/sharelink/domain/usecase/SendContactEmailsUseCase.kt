/*
 * Sends a list of contact emails for a share link and reports success as a Boolean LiveData. When
 * isInvalidId rejects shareId, the action calls createShareLink; otherwise it calls
 * updateShareLink with method and shareId. Both calls receive common parameters built from Account
 * and context. The Result LiveData they return is observed with owner by a ContactEmailsObserver.
 * That observer shows a toast and posts true on Success, and posts false on any other result. If
 * the service is missing, nothing is ever posted.
 */
package com.cyviren.compass.sharelink.domain.usecase

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.jaldevel.drive.common.component.ComponentManager
import com.jaldevel.drive.kernel.craft.UseCase
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.service.Result
import com.cyviren.compass.R
import com.cyviren.compass.account.Account
import com.cyviren.compass.login.buildCommonParameters
import com.cyviren.compass.sharelink.domain.IShareLink
import com.cyviren.compass.sharelink.domain.usecase.ShareIdUtil.isInvalidId

@Tag("SendContactEmailsUseCase")
class SendContactEmailsUseCase(
    context: Context,
    owner: LifecycleOwner,
    method: String,
    shareId: Long,
    emailList: String,
    lang: String,
    message: String,
    extra: String?,
) :
    UseCase<LiveData<Boolean>, () -> LiveData<Boolean>> {

    override val action: () -> MutableLiveData<Boolean> = {
        val data = MutableLiveData<Boolean>()
        val observer = ContactEmailsObserver(context, data)
        if (isInvalidId(shareId)) {
            // Creating a link passes neither method nor shareId, since the existing id is not
            // usable.
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name)?.let {
                (it as IShareLink).createShareLink(
                    emailList,
                    lang,
                    message,
                    extra,
                    buildCommonParameters(Account, context)
                )
                    ?.observe(owner, observer)
            }
        } else {
            ComponentManager.getInstance().getBaseActivityCallback()?.getService(IShareLink::class.java.name)?.let {
                (it as IShareLink).updateShareLink(
                    method,
                    shareId,
                    emailList,
                    lang,
                    message,
                    extra,
                    buildCommonParameters(Account, context)
                )
                    ?.observe(owner, observer)
            }
        }
        data
    }


    /**
     * An inner class, so it keeps a reference to the enclosing use case. It writes to the same
     * MutableLiveData that the action returns.
     */
    inner class ContactEmailsObserver(
        private val context: Context,
        private val result: MutableLiveData<Boolean>,
    ) : Observer<Result<Boolean>> {

        /**
         * The parameter shadows the result field, so the field is reached as this.result.
         */
        override fun onChanged(result: Result<Boolean>?) {
            // postValue lets the update come from any thread, but observers see it only later, on
            // the main thread.
            if (result is Result.Success) {
                ToastUtils.showToast(context, context.getString(R.string.share_contact_emails_update_toast))
                this.result.postValue(true)
            } else if (result is Result.NetworkError) {
                this.result.postValue(false)
                ToastUtils.showAppToast(context.getString(R.string.server_exception_error))
            } else {
                this.result.postValue(false)
                ToastUtils.showToast(context, context.getString(R.string.share_link_update_toast_failed))
            }
        }
    }
}
