/*
 * Shows an unfollow confirmation dialog and reports the user's choice through onResult: true for
 * the confirm button, false for cancel. Either button dismisses the dialog afterwards.
 */
@file:JvmName("FollowViewModelKt")

package com.cyviren.compass.shareresource.viewmodel

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.cyviren.compass.business.widget.dialog.DialogFragmentBuilder

fun Activity?.showUnfollowConfirmDialog(
    onResult: (Boolean) -> Unit
) {
    // A null receiver or a plain Activity returns silently, so onResult is never invoked.
    if (this == null || this !is FragmentActivity) {
        return
    }
    val builder = DialogFragmentBuilder(
        R.layout.dialog_unfollow_confirm,
        DialogFragmentBuilder.Theme.CENTER,
        { contentView, dialogF ->
            val tvCancel = contentView.findViewById<TextView>(R.id.tvCancel)
            val tvConfirm = contentView.findViewById<TextView>(R.id.tvConfirm)
            tvCancel.setOnClickListener {
                onResult.invoke(false)
                dialogF.dismiss()
            }
            tvConfirm.setOnClickListener {
                onResult.invoke(true)
                dialogF.dismiss()
            }
        },
    )
    // Touching outside the dialog does not close it, so only the two buttons end it.
    builder.setCanceledOnTouchOutside(false)
    builder.show2(this)
}
