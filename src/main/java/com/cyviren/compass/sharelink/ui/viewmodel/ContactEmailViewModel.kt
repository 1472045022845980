/*
 * Wraps three contact-email use cases (fetch, send and update) so a screen gets a plain callback
 * instead of LiveData, by observing each use case's LiveData with the caller's lifecycle owner.
 * beginLoading should run first: it builds the loading dialog and stores the link id that
 * sendContactEmails passes on. If it is skipped, linkId stays -1 and the dialog is null, so
 * showing and dismissing do nothing. Only sending shows and dismisses the dialog. Fetched contacts
 * are cached, and their addresses are exposed through emails.
 */
package com.cyviren.compass.sharelink.ui.viewmodel

import com.valnetec.drive.R
import android.app.Application
import android.app.Dialog
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.torsavio.kotlin.extension.Tag
import com.cyviren.compass.sharelink.domain.usecase.GetContactEmailsUseCase
import com.cyviren.compass.sharelink.domain.usecase.SendContactEmailsUseCase
import com.cyviren.compass.sharelink.domain.usecase.UpdateContactEmailsUseCase
import com.cyviren.compass.sharelink.model.EmailContact
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.viewmodel.BaseViewModel

@Tag("")
class ContactEmailViewModel(application: Application) :
    BaseViewModel(application) {

    private var loadingDialog: Dialog? = null
    private var contacts: List<EmailContact>? = null
    /**
     * Set only in onContactsLoaded, so it stays null until a fetch delivers a non-null list.
     */
    var emails: List<String>? = null
        private set

    /**
     * Stays -1 until beginLoading stores the real id.
     */
    private var linkId: Long = -1

    fun beginLoading(context: Context, linkId: Long) {
        loadingDialog = LoadingDialog.build(context, context.getString(R.string.loading))
        this.linkId = linkId
    }

    /**
     * Maps each contact to its address, so a null list yields null emails and a null callback
     * argument.
     */
    private fun onContactsLoaded(result: (List<String>?) -> Unit, list: List<EmailContact>?) {
        contacts = list
        emails = contacts?.map { it.email }
        result.invoke(emails)
    }

    fun loadContactEmails(
        context: Context,
        owner: LifecycleOwner,
        i: Int,
        type: String,
        result: (List<String>?) -> Unit,
    ) {
        val usecase = GetContactEmailsUseCase(context, owner, i, type)
        val liveData = usecase.action()
        // If the use case returns null, nothing is observed and result is never invoked; otherwise
        // it fires on every emission while the owner is active.
        liveData?.observe(owner) {
            onContactsLoaded(result, it)
        }
    }

    private fun onEmailSent(result: (Boolean) -> Unit, b: Boolean) {
        loadingDialog?.dismiss()
        result.invoke(b)
    }

    fun sendContactEmails(
        context: Context,
        owner: LifecycleOwner,
        method: String,
        emailList: String,
        lang: String,
        message: String,
        remark: String?,
        result: (Boolean) -> Unit
    ) {
        // Shown before the request starts; onEmailSent dismisses it for both true and false
        // outcomes.
        loadingDialog?.show()

        val usecase = SendContactEmailsUseCase(
            context, owner, method, linkId, emailList, lang,
            message, remark
        )
        val liveData = usecase.action()
        liveData.observe(owner) {
            onEmailSent(result, it)
        }
    }

    /**
     * Unlike onEmailSent, this leaves the loading dialog untouched.
     */
    private fun onContactsUpdated(result: (Boolean) -> Unit, b: Boolean) {
        result.invoke(b)
    }

    fun updateContactEmails(
        context: Context,
        owner: LifecycleOwner,
        emailList: String,
        opType: String,
        type: String,
        result: (Boolean) -> Unit,
    ) {
        val usecase = UpdateContactEmailsUseCase(context, owner, emailList, opType, type)
        val liveData = usecase.action()
        liveData.observe(owner) {
            onContactsUpdated(result, it)
        }
    }
}
