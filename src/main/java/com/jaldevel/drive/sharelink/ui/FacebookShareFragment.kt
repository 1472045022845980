/*
 * Hosts a Facebook share dialog in a headless fragment, so the dialog's result arrives through
 * onActivityResult, goes to a CallbackManager and then to the optional facebookCallback. show adds
 * the fragment with an immediate commit, which runs onCreate and so share at once. For that reason
 * facebookCallback must be set before show is called. The share here builds link content, and
 * subclasses override it. Each success, cancel or error path, and back on the loading dialog, ends
 * in remove, which dismisses the loading dialog and removes the fragment.
 */
package com.jaldevel.drive.sharelink.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.ui.widget.LoadingDialog
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.torsavio.kotlin.extension.Tag
import com.torsavio.kotlin.extension.d
import com.torsavio.united.core.util.thread.MainThreadHandler

/**
 * 使用透明的Fragment实现View在Activity onActivityResult中回调的方式
 */
@Tag("FacebookShareDialogFragment")
open class FacebookShareFragment : Fragment(), LoadingDialog.DialogOnBackKeyDownListener {
    /**
     * Created on first use in onCreate; this same instance must receive onActivityResult for the
     * registered callback to fire.
     */
    private val callbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }
    protected val shareDialog: ShareDialog by lazy {
        ShareDialog(this)
    }
    private var progressDialog: Dialog? = null
    var facebookCallback: FacebookCallback<Sharer.Result>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each outcome is passed on first and only then does the fragment remove itself, so
        // listeners run while it is still attached.
        shareDialog.registerCallback(
            callbackManager,
            object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) = deliverResult(result)

                override fun onCancel() {
                    facebookCallback?.onCancel()
                    remove()
                }

                override fun onError(error: FacebookException) {
                    facebookCallback?.onError(error)
                    remove()
                }

                private fun deliverResult(result: Sharer.Result) {
                    facebookCallback?.onSuccess(result)
                    remove()
                }
            }
        )
        // Sharing starts when the fragment is first created. Null arguments make share remove the
        // fragment on a later main-loop pass.
        if (savedInstanceState == null) {
            share(arguments)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the dialog's result never reaches the callbacks registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    protected fun showProgressDialog() {
        progressDialog = LoadingDialog.show(
            activity,
            getString(R.string.loading),
            this@FacebookShareFragment
        )
    }

    fun show(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .add(this, "facebookFragment")
            .commitNowAllowingStateLoss()
        activity.supportFragmentManager.executePendingTransactions()
    }

    /**
     * With no activity, only the loading dialog is dismissed; the null checks skip the fragment
     * transaction.
     */
    fun remove() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        activity?.supportFragmentManager?.beginTransaction()?.remove(this)
            ?.commitNowAllowingStateLoss()
        activity?.supportFragmentManager?.executePendingTransactions()
    }

    open fun share(resultData: Bundle?) {
        showProgressDialog()
        val shareLink = resultData?.getString("android.intent.extra.TEXT")
        if (resultData == null || shareLink.isNullOrEmpty()) {
            "link is null".d()
            removeLater()
            return
        }
        // Defaults to an empty string, so pB is called only when a password was supplied.
        val password = resultData.getString("com.jaldevel.drive.EXTRA_PASSWORD", "")
        val shareLinkContent = ShareLinkContent.Builder()
            .setContentUrl(Uri.parse(shareLink))
        if (!TextUtils.isEmpty(password)) {
            shareLinkContent.pB(password)
        }
        val content = shareLinkContent.build()
        if (shareDialog.canShow(content)) {
            shareDialog.show(content)
        } else {
            // This error is reported directly rather than through the dialog callback, so the
            // removal has to be triggered here.
            facebookCallback?.onError(FacebookException("Share dialog cannot show the content"))
            removeLater()
        }
    }

    /**
     * share runs inside show's commit, where a synchronous remove would throw, so the removal is
     * posted.
     */
    private fun removeLater() {
        MainThreadHandler.getHandler().post { remove() }
    }

    /**
     * Back pressed on the loading dialog removes the fragment, and the loading dialog is dismissed
     * with it.
     */
    override fun onBackKeyDownListener() = remove()
}
