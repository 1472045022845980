/*
 * Shows a blocking image dialog when the download scene strategy reports the current area as
 * invalid for VIP. Either button resets that invalid-area state and then runs onDismiss. The
 * Boolean result tells callers whether the area was invalid, even when no dialog could be shown.
 */
@file:JvmName("NonServiceAreaDialogHelper")

package com.cyviren.compass.vip.ui

import android.app.Activity
import com.valnetec.drive.R
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.manager.CommonDialogManager
import com.cyviren.compass.ui.manager.DialogCtrListener
import com.cyviren.compass.vip.scene2.DownloadSceneStrategyImpl

/**
 * 显示未服务区域弹窗
 * @param activity Activity 上下文
 * @param onDismiss 弹窗关闭后的回调
 * @return true 表示处于未服务区域（activity 可用时显示弹窗），false 表示区域正常，未显示弹窗
 */
fun showNonServiceAreaDialog(
    activity: Activity?,
    onDismiss: () -> Unit
): Boolean {
    val sceneStrategy = DownloadSceneStrategyImpl()
    // A valid area returns false at once, with no dialog and no reset.
    if (!sceneStrategy.isInvalidAreaForVip()) {
        return false
    }

    // The area is still invalid here, so this returns true, but onDismiss never runs and the
    // invalid-area state is not reset.
    if (activity == null || activity.isFinishing) {
        return true
    }

    val title = activity.getString(R.string.priv_dialog_prompt)
    val content = activity.getString(2132281855)
    val confirmText = activity.getString(R.string.priv_know_it)

    val dialogManager = CommonDialogManager().apply {
        setDialogCancelable(false)
        setDialogListener(object : DialogCtrListener {
            override fun onOkBtnClick() {
                sceneStrategy.resetInvalidArea()
                onDismiss()
            }

            override fun onCancelBtnClick() {
                sceneStrategy.resetInvalidArea()
                onDismiss()
            }
        })
    }
    val dialog = dialogManager.showImageDialog(
        activity, title, content, confirmText, R.drawable.vip_ic_download_invalid_area
    )
    // Also applied to the returned dialog, so the back key cannot close it and a button press is
    // the only way out.
    dialog.setCancelable(false)

    // 曝光打点
    StatisticsReporter.reportShow("non_vip_non_service_area_view")
    return true
}
