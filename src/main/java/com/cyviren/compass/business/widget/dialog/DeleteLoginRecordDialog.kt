/*
 * Shows a single-button dialog with the given text, which a tap outside does not close. Showing it
 * and running the confirm action both happen only while the activity is neither finishing nor
 * destroyed.
 */
package com.cyviren.compass.business.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

/**
 * Runs the block only for a live activity and swallows any NullPointerException it throws, so the
 * caller gets no signal that the block failed.
 */
private fun invokeIfAlive(activity: Activity, function: () -> Unit) {
    if (!activity.isFinishing && activity.isDestroyed != true) {
        try {
            function.invoke()
        } catch (e: NullPointerException) {
            // 忽略空指针异常
        }
    }
}

/**
 * 单按钮弹窗
 */
fun showContentDialog(content: String,activity: Activity,confirm:()-> Unit){
    val dialog = Dialog(activity, com.valnetec.drive.R.style.ModerDialogTheme)
    val v = LayoutInflater.from(activity).inflate(com.valnetec.drive.R.layout.one_content_with_one_button, null)
    dialog.setContentView(v)
    val tvContent = v.findViewById<TextView>(com.valnetec.drive.R.id.tv_content)
    tvContent.text = content
    val tvConfirm = v.findViewById<View>(com.valnetec.drive.R.id.tv_confirm)
    tvConfirm.setOnClickListener {
        // Confirm runs before dismiss, so if confirm throws a NullPointerException the dialog
        // stays open.
        invokeIfAlive(activity) {
            confirm.invoke()
            dialog.dismiss()
        }
    }
    dialog.setCanceledOnTouchOutside(false)
    invokeIfAlive(activity) {
        dialog.show()
    }
}
