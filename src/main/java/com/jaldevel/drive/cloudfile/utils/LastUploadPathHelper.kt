/*
 * Saves the last upload path to config under last_upload_file_path, ignoring any path that the
 * safebox check matches.
 */
@file:JvmName("LastUploadPathHelper")

package com.jaldevel.drive.cloudfile.utils

import com.jaldevel.drive.cloudfile.service.isSafeboxPath
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * 保存最后一次上传的路径
 */
fun saveLastUploadPath(path: String) {
    // 保险箱中的路径不保存
    if (isSafeboxPath(path)) return
    ConfigManager3.getInstance().putString("last_upload_file_path", path)
}
