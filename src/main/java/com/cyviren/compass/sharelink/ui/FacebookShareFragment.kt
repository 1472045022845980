/*
 * Runs a Facebook link share as a short-lived fragment with no view of its own. show() adds it
 * synchronously, onCreate registers a dialog callback and calls share() with the fragment
 * arguments, and share() builds the link content and opens the share dialog behind a loading
 * dialog. The dialog's outcome arrives through onActivityResult into callbackManager and is passed
 * on to facebookCallback. Then remove() dismisses the loading dialog and takes the fragment out
 * again.
 */
package com.cyviren.compass.sharelink.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.cyviren.compass.ui.widget.LoadingDialog

@Tag("FacebookShareDialogFragment")
open class FacebookShareFragment : Fragment(), LoadingDialog.DialogOnBackKeyDownListener {
    /**
     * Optional listener set by the caller before show(). It is read only when a result arrives,
     * and a null value just drops the result.
     */
    var facebookCallback: FacebookCallback<Sharer.Result>? = null
    private var progressDialog: Dialog? = null
    protected val shareDialog: ShareDialog by lazy {
        ShareDialog(this@FacebookShareFragment)
    }
    private val callbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /**
     * Hands the share dialog's result to callbackManager, which dispatches it to the callback
     * registered in onCreate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareDialog
            .registerCallback(
                callbackManager,
                object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        facebookCallback?.onSuccess(result)
                        remove()
                    }

                    override fun onCancel() {
                        facebookCallback?.onCancel()
                        remove()
                    }

                    override fun onError(error: FacebookException) {
                        facebookCallback?.onError(error)
                        remove()
                    }
                },
            )
        // A restored fragment does not share again.
        if (savedInstanceState == null) {
            share(arguments)
        }
    }

    /**
     * Open so subclasses can replace the sharing. The loading dialog is shown first, so each early
     * exit must still schedule remove() to dismiss it. A null bundle or an empty EXTRA_TEXT shares
     * nothing and reports nothing to facebookCallback.
     */
    open fun share(resultData: Bundle?) {
        showProgressDialog()
        if (resultData == null) {
            d("link is null")
            removeLater()
            return
        }
        val shareLink = resultData.getString(Intent.EXTRA_TEXT)
        if (TextUtils.isEmpty(shareLink)) {
            d("link is null")
            removeLater()
            return
        }
        // The password extra defaults to empty, and only a non-empty value is attached as the
        // quote.
        val pwd = resultData.getString("com.jaldevel.drive.EXTRA_PASSWORD", "")
        val content =
            ShareLinkContent
                .Builder()
                .setContentUrl(Uri.parse(shareLink))
                .apply {
                    if (TextUtils.isEmpty(pwd)) {
                        return@apply
                    }
                    setQuote(pwd)
                }.build()
        // When the dialog cannot present the content, the failure is reported to facebookCallback
        // as an error before the fragment removes itself.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content)
        } else {
            facebookCallback?.onError(FacebookException("Share dialog cannot show the content"))
            removeLater()
        }
    }

    /**
     * Posts remove() to the main looper so it runs after the current call returns. share() is
     * reached from onCreate while the synchronous commit in show() is still executing.
     */
    private fun removeLater() {
        Handler(Looper.getMainLooper()).post { remove() }
    }

    fun show(activity: FragmentActivity) {
        activity.run {
            this.supportFragmentManager
                .beginTransaction()
                .add(this@FacebookShareFragment, "facebookFragment")
                .commitNowAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Tolerates a missing or already hidden loading dialog. It also tolerates a detached fragment,
     * where activity is null and no transaction is made.
     */
    fun remove() {
        progressDialog?.run {
            takeIf { isShowing }?.dismiss()
        }
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitNowAllowingStateLoss()
        activity?.supportFragmentManager?.executePendingTransactions()
    }

    override fun onBackKeyDownListener() {
        remove()
    }

    protected fun showProgressDialog() {
        progressDialog = LoadingDialog.show(activity, getString(R.string.please_waiting), this)
    }
}
