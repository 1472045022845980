/*
 * Builds the unzip screen's dialogs and turns a failed unzip result bundle into a toast and/or a
 * dialog-type request sent back through HandleUnzipErrorListener. Before showing anything, the
 * dialog helpers check the activity with checkActivityAlive and return null if it is dead. They
 * attach CommonDialog button listeners to the dialog after it has been shown.
 */
package com.cyviren.compass.unzip.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.valnetec.drive.R
import com.jaldevel.drive.base.service.ServiceHelper
import com.jaldevel.drive.kernel.util.ToastUtils
import com.cyviren.compass.ui.dialog.CommonDialog
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.ui.widget.EditBottomDialog
import com.cyviren.compass.ui.widget.LoadingDialog
import com.cyviren.compass.unzip.presenter.UnzipErrorMapper

/**
 * 检查 Activity 是否存活
 */
fun checkActivityAlive(activity: FragmentActivity?): FragmentActivity? {
    // Both isDestroyed and isFinishing are checked, so an activity that has called finish() but is
    // not yet destroyed also yields null.
    return if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
        activity
    } else {
        null
    }
}

/**
 * 处理解压错误的公共逻辑
 */
fun handleUnzipError(
    context: Context,
    bundle: Bundle,
    defaultErrorMsgId: Int,
    listener: HandleUnzipErrorListener,
) {
    // Branches are tried in order: a network error wins over any ERROR code in the same bundle,
    // and a bundle with neither only gets the default message.
    when {
        ServiceHelper.hasNetworkError(bundle) -> {
            ToastUtils.showToast(context.getString(R.string.str_net_error_msg))
        }

        bundle.containsKey("com.jaldevel.drive.ERROR") -> {
            val errno = bundle.getInt("com.jaldevel.drive.ERROR")
            // Code 31180 and fatal and recoverable codes request their own dialog type and return:
            // 1024, 1025 with the message id and code, and 1026. Every other code shows a toast
            // and falls through to the 1027 request.
            when {
                errno == 31180 -> {
                    showErrorDialog(listener, 1024)
                    return
                }

                UnzipErrorMapper.isFatalError(errno) -> {
                    listener.showErrorDialogWithType(
                        1025,
                        defaultErrorMsgId,
                        errno
                    )
                    return
                }

                UnzipErrorMapper.isRecoverableError(errno) -> {
                    showErrorDialog(listener, 1026)
                    return
                }

                errno == 120 -> {
                    ToastUtils.showToastRes(R.string.cloudfile_not_enough)
                }

                else -> {
                    ToastUtils.showToastRes(UnzipErrorMapper.getUnzipErrorString(errno, defaultErrorMsgId))
                }
            }
        }

        else -> {
            ToastUtils.showToastRes(defaultErrorMsgId)
        }
    }
    // Reached after the network toast, the 120 toast, the mapped-errno toast and the
    // default-message toast, so each of those paths also asks for dialog type 1027.
    showErrorDialog(listener, 1027)
}

private fun showErrorDialog(listener: HandleUnzipErrorListener, dialogType: Int) {
    listener.showErrorDialogWithType(dialogType)
}

/**
 * 显示确认弹窗
 */
fun showConfirmDialog(
    activity: FragmentActivity?,
    title: String,
    content: String,
    callback: () -> Unit,
): Dialog? {
    // A dead activity returns null without creating the dialog, so callers must handle a null
    // Dialog.
    val tempActivity = checkActivityAlive(activity) ?: return null
    val commonDialog = CommonDialog()
    return commonDialog.showInfoDialog(
        tempActivity,
        title,
        content,
        tempActivity.getString(R.string.know_it)
    ).apply {
        // The listener is attached inside apply after showInfoDialog returns; both buttons run the
        // same callback, so the caller cannot tell which one was pressed.
        commonDialog.setDialogListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                callback()
            }

            override fun onCancelBtnClick() {
                callback()
            }
        })
        commonDialog.setDialogCancelable(false)
    }
}

/**
 * 显示大文件拦截弹窗
 */
fun showSizeLimitDialog(activity: FragmentActivity?): Dialog? {
    val tempActivity = checkActivityAlive(activity) ?: return null
    val commonDialog = CommonDialog()
    return commonDialog.showFooterDialog(
        tempActivity,
        tempActivity.resources.getString(2132282873),
        "",
        tempActivity.resources.getString(R.string.know_it)
    ).apply {
        // Either button finishes the activity, so this dialog ends the screen rather than
        // returning to it.
        commonDialog.setDialogListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                tempActivity.finish()
            }

            override fun onCancelBtnClick() {
                tempActivity.finish()
            }
        })
        commonDialog.setDialogCancelable(false)
    }
}

/**
 * 显示加载中 Dialog
 * @param isFinishActivityWhenCancel 点击"后退"是否 finish Activity
 */
fun showLoadingDialog(
    activity: Activity,
    text: String,
    isFinishActivityWhenCancel: Boolean = true,
): Dialog {
    // BACK is consumed, so it never cancels the loading dialog itself; when
    // isFinishActivityWhenCancel is false, back does nothing at all.
    return LoadingDialog.show(activity, text).apply {
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isFinishActivityWhenCancel) {
                    activity.finish()
                }
                return@setOnKeyListener true
            }
            false
        }
    }
}

/**
 * 显示底部输入框 Dialog
 */
fun showEditBottomDialog(
    title: String,
    context: Context,
    showError: Boolean,
    callback: (String?) -> Unit,
): Dialog? {
    return EditBottomDialog(context).apply {
        setContent(title)
        // showError only changes the content color, using R.color.color_ED3F3F; it adds no
        // message.
        if (showError) {
            setContentColor(context.resources.getColor(R.color.color_ED3F3F))
        }
        setRightBtnOnClickListener { view ->
            onEditConfirmClick(this, callback, view)
        }
        setLeftBtnOnClickListener { view ->
            onEditCancelClick(this, callback, view)
        }
        // Touching outside does not close it; each button dismisses it first and then calls back.
        setCanceledOnTouchOutside(false)
        show()
    }
}

private fun onEditConfirmClick(
    dialog: EditBottomDialog,
    callback: (String?) -> Unit,
    v: View,
) {
    val newName = dialog.inputContent
    // Null or empty input keeps the dialog open and skips the callback, so the confirm button
    // never reports an empty name.
    if (TextUtils.isEmpty(newName)) {
        return
    }
    dialog.dismiss()
    callback(newName)
}

private fun onEditCancelClick(
    dialog: EditBottomDialog,
    callback: (String?) -> Unit,
    v: View,
) {
    // Cancel reports null, which lets callback tell cancel apart from a confirmed name.
    dialog.dismiss()
    callback(null)
}

/**
 * The name that callers outside this file use for the dialogs above.
 */
object UnzipDialogs {
    /**
     * Each member forwards to the top-level function of the same name; the fully qualified name is
     * needed, otherwise the call would resolve to this member and recurse.
     */
    fun checkActivityAlive(activity: FragmentActivity?): FragmentActivity? =
        com.cyviren.compass.unzip.activity.checkActivityAlive(activity)

    fun handleUnzipError(
        context: Context,
        bundle: Bundle,
        defaultErrorMsgId: Int,
        listener: HandleUnzipErrorListener,
    ) = com.cyviren.compass.unzip.activity.handleUnzipError(context, bundle, defaultErrorMsgId, listener)

    fun showConfirmDialog(
        activity: FragmentActivity?,
        title: String,
        content: String,
        callback: () -> Unit,
    ): Dialog? = com.cyviren.compass.unzip.activity.showConfirmDialog(activity, title, content, callback)

    fun showLoadingDialog(
        activity: Activity,
        text: String,
        isFinishActivityWhenCancel: Boolean = true,
    ): Dialog = com.cyviren.compass.unzip.activity.showLoadingDialog(activity, text, isFinishActivityWhenCancel)

    fun showEditBottomDialog(
        title: String,
        context: Context,
        showError: Boolean,
        callback: (String?) -> Unit,
    ): Dialog? = com.cyviren.compass.unzip.activity.showEditBottomDialog(title, context, showError, callback)
}
