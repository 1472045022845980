/*
 * Reads and writes the last upload path through ConfigManager3 under a single key, and the setter
 * drops any path that isSafeboxPath accepts.
 */
package com.cyviren.compass.transfer

import com.jaldevel.drive.cloudfile.service.isSafeboxPath
import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

/**
 * 最后一次上传的路径
 */
object LastUploadPath {
    private const val KEY_LAST_UPLOAD_FILE_PATH = "last_upload_file_path"

    @JvmStatic
    fun getLastUploadPath(): String = ConfigManager3.getInstance().getString(KEY_LAST_UPLOAD_FILE_PATH)

    @JvmStatic
    fun setLastUploadPath(path: String) {
        // This early return leaves the previously stored path unchanged.
        if (isSafeboxPath(path)) return

        ConfigManager3.getInstance().putString(KEY_LAST_UPLOAD_FILE_PATH, path)
    }
}
