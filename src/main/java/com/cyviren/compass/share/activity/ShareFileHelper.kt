/*
 * Opens the share panel for every file currently in ShareCloudFileCache and hands the panel's
 * result back to the caller. It also reports statistics events for the share action and the chosen
 * share type. shareFile builds a ShareOption and a FileShareController, and dispatchShareResult
 * filters the controller's result before it reaches the caller's listener.
 */
package com.cyviren.compass.share.activity

import android.app.Activity
import android.content.Context
import com.cyviren.compass.share.ShareCloudFileCache
import com.cyviren.compass.sharelink.ui.controller.FileShareController
import com.cyviren.compass.statistics.StatisticsReporter
import com.cyviren.compass.ui.share.ShareOption

/**
 * 分享操作辅助方法工具类，公用方法工具类
 */
object ShareFileHelper {

    fun shareFile(activity: Activity, listener: FileShareController.OnShareResultListener?) {
        var selection = booleanArrayOf(false)
        // 创建分享面板参数
        val shareOption = ShareOption.Builder(activity)
            .setFiles(ShareCloudFileCache.getAllFiles())
            .setSelectionHolder(selection)
            .setAllowSystemShare(true)
            .build()

        // 显示分享面板
        val fileShareController = FileShareController(activity, shareOption, null)
        fileShareController.setShareType(1)
        // The current orientation is passed to show so the panel is laid out for it.
        val orientation = activity.resources.configuration.orientation
        fileShareController.setShareResultListener { success, shareLink, shareType ->
            dispatchShareResult(listener, success, shareLink, shareType)
        }
        fileShareController.show(null, orientation)
        // This event is reported as soon as the panel is shown, before any share outcome is known.
        StatisticsReporter.report("share_file_Share_action")
    }

    private fun dispatchShareResult(
        listener: FileShareController.OnShareResultListener?,
        success: Boolean,
        shareLink: String?,
        shareType: Int
    ) {
        // Type 12 always reaches the listener with success false, so callers that react only to
        // success show nothing. Type 2 never reaches the listener at all. Every other type passes
        // its flag through unchanged.
        if (shareType == 12) {
            listener?.onShareResult(false, shareLink, shareType)
        } else if (shareType != 2) {
            listener?.onShareResult(success, shareLink, shareType)
        }

        // 上报点击类型
        when (shareType) {
            13 ->
                StatisticsReporter.report("share_tab_share_to_facebook")

            15 ->
                StatisticsReporter.report("share_tab_share_to_whatsapp")

            14 ->
                StatisticsReporter.report("share_tab_share_to_messenger")

            12 ->
                StatisticsReporter.report("share_tab_share_to_email")

            16 ->
                StatisticsReporter.report("share_tab_share_to_telegram")

            2 ->
                StatisticsReporter.report("share_tab_share_to_copy_link")

            else -> {
                StatisticsReporter.report("share_tab_share_to_system")
            }
        }
    }

    /**
     * 已选择文件数大于0时才跳转，没有分享文件则不进行跳转操作
     * @param context 上下文
     */
    fun openShareSearchIfSelected(context: Context) {
        // ShareNavigator.start is skipped entirely while the cache holds no files.
        if (ShareCloudFileCache.countAll() > 0) {
            ShareNavigator.start(context)
        }
    }

}
