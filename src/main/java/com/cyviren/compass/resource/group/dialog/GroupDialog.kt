/*
 * Builds a centered confirm/cancel dialog from the join-resource-group layout, filling in the
 * title, the optional message and both button labels, and tying each button to the caller's
 * listener. It returns the builder unshown, so the caller must show it.
 */
package com.cyviren.compass.resource.group.dialog

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder

fun createGroupDialog(
    title: String,
    message: String? = null,
    confirmTip: String,
    cancelTip: String,
    confirmListener: View.OnClickListener? = null,
    cancelListener: View.OnClickListener? = null
): DialogFragmentBuilder {
    // The empty click listener on the content card consumes taps on the card itself. The message
    // view is hidden when the message is null or empty.
    return DialogFragmentBuilder(
        R.layout.dialog_join_resource_group,
        theme = DialogFragmentBuilder.Theme.CENTER,
        viewCreateCallback = { view, dlg ->
            view.findViewById<CardView>(R.id.dialogContentView).let { root ->
                root.setOnClickListener { }
            }
            val titleText = view.findViewById<TextView>(R.id.tv_title)
            val messageText = view.findViewById<TextView>(R.id.tv_message)
            val cancelText = view.findViewById<TextView>(R.id.tv_cancel)
            val confirmText = view.findViewById<TextView>(R.id.tv_confirm)
            titleText.text = title
            messageText.text = message
            messageText.isVisible = message?.isNotEmpty() == true
            confirmText.text = confirmTip
            cancelText.text = cancelTip
            cancelText.setOnClickListener {
                // The listener receives the dialog's root view, not the tapped label. It runs
                // before dismissal, and the dialog still closes when no listener is given.
                cancelListener?.onClick(view)
                dlg.dismiss()
            }
            confirmText.setOnClickListener {
                confirmListener?.onClick(view)
                dlg.dismiss()
            }
        }
    )
}
