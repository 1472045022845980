/*
 * Shows a single text button that links or unlinks the user's YouTube account, depending on the
 * current login state. initView hides the button and shows a loading dialog until the
 * account-state callback arrives. updateBtn then sets the button's label and click action from a
 * linked flag. Linking calls linkAccount directly, while unlinking first asks for confirmation in
 * a dialog. Both result callbacks hide the loading dialog and call updateBtn again, and the one
 * lazily created Loading instance is shared by every flow.
 */
package com.jaldevel.drive.ui

import android.os.Bundle
import android.widget.TextView
import com.jaldevel.drive.BaseActivity
import com.jaldevel.drive.R
import com.jaldevel.drive.business.widget.dialog.DialogFragmentBuilder
import com.jaldevel.drive.crash.GaeaExceptionCatcher
import com.jaldevel.drive.kernel.util.ToastUtils
import com.jaldevel.drive.statistics.StatisticsLogger
import com.jaldevel.drive.ui.widget.dialog.Loading
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.webplayer.account.login.LoginCallbackHelper
import com.torsavio.united.international.webplayer.account.login.state.LoginState
import com.torsavio.united.widget.hide
import com.torsavio.united.widget.show

@Tag("YoutubeLinkActivity")
class YoutubeLinkActivity : BaseActivity() {

    /**
     * Lazily looked up; it is null if the layout has no tv_link_ytb, which is why every use goes
     * through ?.
     */
    private val tvLinkYtb by lazy { findLinkTextView() }
    private val loading by lazy { createLoading() }

    private fun findLinkTextView() = findViewById<TextView>(R.id.tv_link_ytb)

    private fun createLoading() = Loading(this, false)

    override fun getLayoutId() = R.layout.activity_youtube_link

    override fun initView() {
        StatisticsLogger.logEvent("linkto_youtube_page_show")
        tvLinkYtb?.hide()
        showLoading()
        // Inside the callback, the button is shown and loading is hidden before the null check, so
        // the spinner clears even when the view is missing.
        LoginCallbackHelper().observeAccountState {
            tvLinkYtb?.show()
            hideLoading()

            if (null == tvLinkYtb) return@observeAccountState
            // Only LoginState.Linked counts as linked; any other state shows the link label.
            updateBtn(it is LoginState.Linked)
        }
    }

    /**
     * value true means currently linked: the label reads unlink and a click starts the unlink
     * flow. Each call replaces the previous listener, so the label and the action stay in step.
     */
    private fun updateBtn(value: Boolean) {
        tvLinkYtb?.apply {
            text = if (value) context.getString(R.string.unlink_account_on_youtube) else context.getString(R.string.link_account_on_youtube)
            setOnClickListener {
                StatisticsLogger.logClickEvent("link_bt_click") {}
                if (value) unlinkToYoutube() else linkToYoutube()
            }
        }
    }

    /**
     * 绑定到Youtube
     */
    private fun linkToYoutube() {
        showLoading()
        // The callback's boolean is the link result. On failure updateBtn(false) keeps the link
        // label, and on success the button switches to unlink.
        LoginCallbackHelper().linkAccount(this) {
            if (it) {
                StatisticsLogger.logClickEvent("link_successful") {}
                ToastUtils.showToast(R.string.linkauth_page_ytb_toast_linksuccess_content)
            } else {
                ToastUtils.showToast(R.string.linkauth_page_ytb_toast_linkfail_title)
            }
            hideLoading()
            updateBtn(it)
        }
    }

    private fun unlinkToYoutube() {
        // Only tv_unlink starts unlinking; tv_cancel just closes the dialog.
        DialogFragmentBuilder(R.layout.dialog_link_youtube, DialogFragmentBuilder.Theme.CENTER) { view, dialog ->
            with(view) {
                val tvCancel = findViewById<TextView>(R.id.tv_cancel)
                val tvUnlink = findViewById<TextView>(R.id.tv_unlink)
                tvCancel.setOnClickListener {
                    dialog.dismiss()
                }
                tvUnlink.setOnClickListener {
                    showLoading()
                    LoginCallbackHelper().unlinkAccount {
                        if (it) {
                            ToastUtils.showToast(R.string.linkauth_page_ytb_toast_unlinksuccess_content)
                        } else {
                            ToastUtils.showToast(R.string.linkauth_page_ytb_toast_unlinkfail_title)
                        }
                        hideLoading()
                        // The result is inverted here: a successful unlink (it = true) calls
                        // updateBtn(false) and restores the link label, while a failure keeps the
                        // unlink label.
                        updateBtn(!it)
                    }
                    // The dialog closes right after the request starts, without waiting for its
                    // result. The loading dialog stays up until the callback hides it.
                    dialog.dismiss()
                }
            }
        }.apply {
            // Tapping outside does not close the dialog, so the user must choose cancel or unlink.
            setCanceledOnTouchOutside(false)
        }.showInActivity(this)
    }

    private fun showLoading() {
        // showLoading is called from initView and from both the link and unlink flows, so this
        // check stops an already visible dialog from being shown again.
        if (!loading.isShowing) {
            loading.show()
        }
    }

    private fun hideLoading() {
        if (loading.isShowing) {
            loading.hide()
        }
    }

    override fun onPostCreate(bundle: Bundle?) {
        try {
            super.onPostCreate(bundle)
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }

    override fun onPostResume() {
        try {
            super.onPostResume()
        } catch (e: Throwable) {
            GaeaExceptionCatcher.handler(e)
        }
    }
}
