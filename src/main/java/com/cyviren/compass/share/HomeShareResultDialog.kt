/*
 * Shows a bottom-anchored dialog after a share, filling in the shared item count and the link.
 * Go-home and keep-sharing dismiss it and then run the caller's callback, close only dismisses,
 * and copy puts the link on the clipboard and shows a toast without closing. Each click and the
 * dialog's display are reported to StatisticsReporter.
 */
package com.cyviren.compass.share

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.system.ClipboardUtils
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder
import com.cyviren.compass.statistics.StatisticsReporter

fun showHomeShareResultDialog(
    activity: FragmentActivity,
    shareCount: Int,
    link: String,
    gonHomeCallBack: () -> Unit,
    goOnShareCallback: () -> Unit
): Boolean {
    // The clipboard helper is set up with the application context before the dialog is built, so
    // the copy handler can use it later.
    ClipboardUtils.init(activity.applicationContext)
    with(
        DialogFragmentBuilder(
            R.layout.home_share_result_dialog_layout,
            DialogFragmentBuilder.Theme.BOTTOM
        ) { contentView, dialog ->
            contentView.findViewById<TextView>(R.id.countTv).text =
                dialog.getString(R.string.home_share_result_count, shareCount)
            contentView.findViewById<TextView>(R.id.linkTv).text = link
            contentView.findViewById<TextView>(R.id.goHomeTv).setOnClickListener {
                dialog.dismissAllowingStateLoss()
                gonHomeCallBack()
                StatisticsReporter.reportClick("share_tab_result_go_home_click")
            }
            contentView.findViewById<TextView>(R.id.goOnShareTv).setOnClickListener {
                dialog.dismissAllowingStateLoss()
                goOnShareCallback()
                StatisticsReporter.reportClick("share_tab_result_go_on_click")
            }
            contentView.findViewById<View>(R.id.closeImg).setOnClickListener{
                dialog.dismissAllowingStateLoss()
                StatisticsReporter.reportClick("share_tab_result_close_click")
            }
            contentView.findViewById<TextView>(R.id.copyTv).setOnClickListener{
                ClipboardUtils.copyText(link, it.context.applicationContext)
                ToastUtils.showToast(R.string.home_share_copy_toast)
            }
        }
    ) {
        // Touches outside do not close it, so the user leaves through one of the buttons or the
        // close icon.
        setCanceledOnTouchOutside(false)
        showDialog(activity, "showShareResultDialogDialog")
        StatisticsReporter.reportShow("share_tab_result_page_show")
    }
    // The result is always true; no path in the function returns false.
    return true
}
