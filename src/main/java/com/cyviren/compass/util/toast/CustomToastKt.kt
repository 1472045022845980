/*
 * Top-level helpers that all drive one lazily created CustomToast. A new message replaces the one
 * on screen and restarts its three-second countdown. showOpenFileDirToast fills the open-file-dir
 * layout with the tip and an optional button, and the other helpers wrap it.
 */
@file:JvmName("CustomToastKt")

package com.cyviren.compass.util.toast

import android.view.Gravity
import android.widget.TextView
import com.valnetec.drive.R
import com.jaldevel.drive.kernel.BaseShellApplication
import com.torsavio.united.core.util.mainthread.MainThreadHelper
import com.torsavio.united.widget.ViewUtils

private val toastLazy = lazy {
    CustomToast()
}

private val customToast: CustomToast
    get() = toastLazy.value

/**
 * 延时显示一个打开文件夹的弹窗
 */
fun showToastDelayed(tip: String, showButton: Boolean = true, onButtonClick: (() -> Unit)? = null) {
    // Posted to the main handler, so the toast appears 500 ms after this call returns.
    MainThreadHelper.getMainHandler().postDelayed({
        showOpenFileDirToast(tip, showButton, onButtonClick)
    }, 500L)
}

fun showOpenFileDirToast(tip: String, showButton: Boolean = true, onButtonClick: (() -> Unit)? = null) {
    // The button runs the caller's callback first, then closes the toast.
    val onClick = {
        onButtonClick?.invoke()
        customToast.dismiss()
    }
    // onClick is null, so tapping the toast anywhere outside the button does nothing.
    customToast.show(
        layoutResId = R.layout.toast_open_file_dir_view,
        initViewBlock = {
            it.findViewById<TextView>(R.id.tv_path).text = tip
            it.findViewById<TextView>(R.id.tv_open).setOnClickListener {
                onClick()
            }
            ViewUtils.setVisible(it.findViewById<TextView>(R.id.tv_open), showButton)
        },
        onClick = null,
        gravity = Gravity.TOP
    )
}

/**
 * Shows [text] in the shared toast, with no button.
 */
fun showCustomToast(text: String) {
    showOpenFileDirToast(text, showButton = false)
}

/**
 * Tells the user that the files are being prepared for saving, then runs [onPrepare], which
 * starts that work.
 */
fun showEncryptPreparingToast(onPrepare: () -> Unit) {
    showCustomToast(BaseShellApplication.getContext().getString(R.string.share_save_preparing_tip))
    onPrepare()
}
