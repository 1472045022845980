/*
 * Turns transfer error codes, task types and offline statuses into display text and icons.
 * getErrorMessage tries the type table first, and codes it does not match fall through to a second
 * table. A 0 result then leads to a safebox path check or a generic message carrying the code.
 * getTransferErrorText resolves a task type to a label or a file error string, unless type 9
 * brings its own text.
 */
package com.cyviren.compass.ui.transfer

import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cyviren.compass.BaseApplication
import com.cyviren.compass.R
import com.cyviren.compass.offlinedownload.module.OfflineResourceEnum
import com.cyviren.compass.transfer.AppStartupHelper
import com.cyviren.compass.vip.VipInfoManager

/**
 * 根据错误代码获取错误提示
 */
@StringRes
private fun getErrorStringRes(code: Int): Int {
    // 0 means no mapping, and getErrorMessage tests for it.
    return when (code) {
        9 -> R.string.server_error_force_allow
        10 -> R.string.server_error_batch
        11 -> R.string.server_error_3
        12 -> R.string.safebox_upload_failed_no_space
        15 -> R.string.message_alert_removed
        16 -> R.string.download_limit_tip
        else -> 0
    }
}

@StringRes
private fun getFileErrorResId(type: Int): Int {
    // Types not matched here, including those that have a label in getTaskTypeResId, give
    // err_file_unknown, so this always yields a string resource.
    return when (type) {
        12 -> R.string.err_file_size_zero
        13, 18 -> R.string.err_file_no_enough_space
        14 -> R.string.err_file_name_invalid
        15 -> R.string.err_file_exists_def
        16 -> R.string.err_file_exists_video
        17, 19 -> R.string.err_file_exists_def
        else -> R.string.err_file_unknown
    }
}

@StringRes
private fun getTypeErrorRes(type: Int): Int {
    return when (type) {
        1 -> R.string.resource_no_exists
        2 -> {
            // VIP users, or any user while VIP is not disabled, get the unified text; the other
            // variant goes only to non-VIP users when VIP is disabled.
            if (VipInfoManager.isVip() || !VipInfoManager.isVipDisabled()) {
                R.string.tip_space_out_unified
            } else R.string.tip_space_out_unified_sva
        }
        6 -> R.string.tip_torrent_size_more_than_100m_nva
        7 -> R.string.down_web_download_task_max_for_miniapp_error_toast
        8 -> R.string.not_support_download_large_file
        else -> getErrorStringRes(type)
    }
}

/**
 * 从错误描述中获取错误提示
 * @param errno 错误码
 */
fun getErrorMessage(errno: Int, path: String?): String {
    // Example: errno 2 maps directly and errno 9 falls through to getErrorStringRes. Errno 99 gets
    // 0, so a safebox path yields the no-space text, while any other path, or null, yields the
    // generic text with 99.
    val errorMsgId = getTypeErrorRes(errno)
    if (errorMsgId != 0) {
        return BaseApplication.getInstance().getString(errorMsgId)
    }

    path?.let {
        if (path.contains("/_pcs_.safebox")) {
            return BaseApplication.getInstance().getString(R.string.safebox_upload_failed_no_space)
        }
    }

    return BaseApplication.getInstance().getString(R.string.transfer_failed_normal_errorcode, errno)
}

@StringRes
private fun getTaskTypeResId(type: Int): Int {
    return when (type) {
        1 -> R.string.net_disk_upload
        3 -> R.string.file_manager_operation
        4 -> R.string.file_download_share
        6 -> R.string.media_file_action_save
        7 -> R.string.net_disk_import_link
        8 -> R.string.task_list_header_time
        10 -> R.string.file_manager_save
        11 -> R.string.file_save_share_fragment_title
        else -> 0
    }
}

/**
 * 根据错误代码获取错误提示
 */
fun getTransferErrorText(offlineTaskType: Int, offlineTaskErrMsg: String?): String {
    var errMsg = offlineTaskErrMsg
    // 类型为 9 且带有错误描述时直接使用该描述
    if (TextUtils.isEmpty(errMsg) || offlineTaskType != 9) {
        val id = getTaskTypeResId(offlineTaskType)
        var errMsgId = getFileErrorResId(offlineTaskType)
        if (id != 0) {
            errMsgId = id
        }
        errMsg = BaseApplication.getInstance().getString(errMsgId)
    }
    return errMsg ?: ""
}

fun resolveImageUrl(localUrl: String, imageUrl: String?): String? {
    // 优先使用传入的图片 URL，为空时根据本地地址获取
    val displayImageUrl = if (imageUrl.isNullOrBlank()) {
        AppStartupHelper.getImageUrl(localUrl)
    } else {
        imageUrl
    }
    return displayImageUrl
}

@DrawableRes
fun getStatusIconRes(status: Int): Int {
    // Checks run top to bottom; SYSTEM_ERROR, timeout, failure and any unlisted status all share
    // the warning icon.
    return when {
        status == OfflineResourceEnum.DOWNLOAD_COMPLETE.valueOf() ||
            status == OfflineResourceEnum.TASK_EXISTS.valueOf() ->
            R.drawable.task_list_check_icon_selector
        status == OfflineResourceEnum.DOWNLOADING.valueOf() ->
            R.drawable.task_list_clash_icon_selector
        status == OfflineResourceEnum.SYSTEM_ERROR.valueOf() ||
            status == OfflineResourceEnum.DOWNLOAD_TIMEOUT.valueOf() ||
            status == OfflineResourceEnum.DOWNLOAD_FAILED.valueOf() ->
            R.drawable.task_list_warning_icon_selector
        status == OfflineResourceEnum.RESOURCE_NO_EXISTS.valueOf() ->
            R.drawable.task_list_close_icon_selector
        status == OfflineResourceEnum.NO_REMOTE_SPACE.valueOf() ->
            R.drawable.icon_transfer_not_enough
        else -> R.drawable.task_list_warning_icon_selector
    }
}
