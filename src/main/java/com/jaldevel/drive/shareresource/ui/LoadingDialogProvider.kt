/*
 * Builds a new LoadingDialog for the captured activity each time it is invoked. The
 * loading_message string is resolved from that activity's resources at call time.
 */
package com.jaldevel.drive.shareresource.ui

import android.app.Dialog

import androidx.fragment.app.FragmentActivity

import com.jaldevel.drive.share_resource.R
import com.cyviren.compass.ui.widget.LoadingDialog

/**
 * 加载框工厂外提类：按 [activity] 构造 `LoadingDialog`。
 */
internal class LoadingDialogProvider(
    private val activity: FragmentActivity
) : (() -> Dialog) {
    override fun invoke(): Dialog = buildLoadingDialog()

    private fun buildLoadingDialog(): Dialog =
        LoadingDialog.build(activity, activity.getString(R.string.loading_message))
}
