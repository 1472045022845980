/*
 * Shows a single link or unlink button for an account. The button stays hidden behind a Loading
 * indicator until LoginWork reports the account state. A LoginState.Bound state turns it into an
 * unlink button that asks for confirmation first, and any other state makes it a link button. Each
 * link or unlink attempt shows loading, toasts the result, and rebinds the button from the
 * outcome. onPostCreate and onPostResume pass any Throwable from super to GaeaExceptionCatcher.
 */
package com.cyviren.compass.ui

import android.os.Bundle
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.util.ToastUtils
import com.torsavio.kotlin.extension.Tag
import com.torsavio.united.international.webplayer.account.login.LoginWork
import com.torsavio.united.international.webplayer.account.login.state.LoginState
import com.torsavio.united.widget.hideView
import com.torsavio.united.widget.showView
import com.cyviren.compass.BaseActivity
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.crash.GaeaExceptionCatcher
import com.cyviren.compass.statistics.EventTraceReporter
import com.cyviren.compass.ui.widget.dialog.Loading

@Tag("YoutubeLinkActivity")
class YoutubeLinkActivity : BaseActivity() {

    /**
     * Every access uses ?. or a null check, so a layout without tv_link_ytb only skips the button
     * updates.
     */
    private val tvLinkYtb: TextView? by lazy { findViewById(R.id.tv_link_ytb) }

    /**
     * One shared instance, which the show and hide helpers both check through isShowing.
     */
    private val loading: Loading by lazy { Loading(this, false) }

    override fun initView() {
        EventTraceReporter.logViewWithJson("linkto_youtube_page_show")
        tvLinkYtb?.hideView()
        showLoading()
        // The button is shown again once the current link state is known
        LoginWork().observeAccountState {
            tvLinkYtb?.showView()
            hideLoading()
            // Bound selects unlink mode, and every other state selects link mode.
            if (tvLinkYtb != null) {
                updateBtn(it is LoginState.Bound)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_youtube_link
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        try {
            // Any Throwable from super is handed to GaeaExceptionCatcher.handler instead of
            // leaving the callback.
            super.onPostCreate(savedInstanceState)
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

    /**
     * Replaces both the text and the click listener on each call. The listener captures bound as
     * it was when the button was bound, so every link or unlink callback calls this again to keep
     * the label and the action in step.
     */
    private fun updateBtn(bound: Boolean) {
        tvLinkYtb?.apply {
            text = if (bound) {
                context.getString(R.string.unlink_account)
            } else {
                context.getString(R.string.link_now)
            }

            setOnClickListener {
                EventTraceReporter.logActionWithScope("link_bt_click") {
                }
                if (bound) {
                    unlinkToYoutube()
                } else {
                    linkToYoutube()
                }
            }
        }
    }

    private fun linkToYoutube() {
        showLoading()
        // Success switches the button to unlink mode. Failure leaves it in link mode.
        LoginWork().linkAccount(this) {
            if (it) {
                EventTraceReporter.logActionWithScope("link_successful") {
                }
                ToastUtils.showToast(R.string.link_success)
            } else {
                ToastUtils.showToast(R.string.link_failed)
            }
            hideLoading()
            updateBtn(it)
        }
    }

    private fun unlinkToYoutube() {
        DialogFragmentBuilder(
            R.layout.dialog_unlink_to_youtube_confirm, DialogFragmentBuilder.Theme.CENTER
        ) { v, dialogF ->
            val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
            val tvConfirm = v.findViewById<TextView>(R.id.tvConfirm)
            tvCancel.setOnClickListener { dialogF.dismiss() }
            // The dialog closes right away, while loading stays up until the callback returns. The
            // result is inverted for updateBtn: success shows link mode, and failure keeps unlink
            // mode.
            tvConfirm.setOnClickListener {
                showLoading()
                LoginWork().unlinkAccount {
                    if (it) {
                        ToastUtils.showToast(R.string.unlink_success)
                    } else {
                        ToastUtils.showToast(R.string.unlink_failed)
                    }
                    hideLoading()
                    updateBtn(!it)
                }
                dialogF.dismiss()
            }
        }.apply {
            // Touching outside does not close the dialog, so the tvCancel or tvConfirm buttons
            // close it.
            setCanceledOnTouchOutside(false)
        }.show(this)
    }

    private fun hideLoading() {
        // The isShowing check makes repeated calls harmless, for example when a callback hides an
        // indicator that is already gone.
        if (loading.isShowing) {
            loading.hide()
        }
    }

    private fun showLoading() {
        // This stops a second show when initView's loading is still up as a link begins.
        if (!loading.isShowing) {
            loading.show()
        }
    }
}
