/*
 * Looks for a redeem code on the clipboard. If one is found, it clears the clipboard and shows a
 * dialog that can't be dismissed by an outside touch, with the code split into four groups. The
 * use button opens the redeem page with the code appended, and both buttons close the dialog. The
 * caller's onDismiss runs when the dialog closes, or immediately when there is no code.
 */
package com.cyviren.compass.ui.userguide

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.clipboard.ClipboardMonitor
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.cyviren.compass.base.AppUrlConfig
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.business.widget.webview.CommonWebViewActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Requires a whole-string match of exactly 16 ASCII letters or digits; any exception during
 * matching yields false.
 */
private fun String.isValid(): Boolean {
    return try {
        val pattern: Pattern = Pattern.compile("[a-zA-Z0-9]{16}")
        val matcher: Matcher = pattern.matcher(this)
        matcher.matches()
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun showRedeemCodeDialog(activity: FragmentActivity, onDismiss: () -> Unit): Boolean {
    val code = ClipboardUtils.getClipboardText()
        ?.takeIf { it.length == 16 && it.isValid() }
        ?.also { ClipboardUtils.clearClipboard(activity.applicationContext) }

    if (code != null) {
        DialogFragmentBuilder(R.layout.redeem_code_dialog_layout, DialogFragmentBuilder.Theme.CENTER) { container, dialogInterface ->
            val format = "${code.substring(0, 4)} ${code.substring(4, 8)} ${code.substring(
                8,
                12
            )} ${code.substring(12, 16)}"
            container.findViewById<TextView>(R.id.codeTv).text = format

            container.findViewById<TextView>(R.id.useBtn).setOnClickListener {
                val url = AppUrlConfig.getRedeemCodeUrl()
                    .takeIf { it.isNotEmpty() }
                    ?.let {
                        // The separator depends on whether the URL already has a query: base?x=1
                        // becomes base?x=1&code=…, while base becomes base?code=…. An empty
                        // configured URL opens nothing, but the dialog still closes.
                        if (it.contains("?", true)) "$it&code=$code" else "$it?code=$code"
                    }
                url?.also {
                    CommonWebViewActivity.start(
                        activity = activity,
                        url = it
                    )
                }
                dialogInterface.dismissAllowingStateLoss()
            }

            container.findViewById<TextView>(R.id.unUseBtn).setOnClickListener {
                dialogInterface.dismissAllowingStateLoss()
            }
        }.apply {
            canceledOnTouchOutside = false
            // Sets the monitor's text to null, then forwards to the caller's callback.
            this.onDismiss = {
                ClipboardMonitor.setClipboardText(null)
                onDismiss()
            }
        }.show2(activity, "RedeemCodeDialog").let { return true }
    }

    onDismiss()
    return false
}
