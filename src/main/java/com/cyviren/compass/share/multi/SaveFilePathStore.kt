/*
 * Reads and writes the last chosen save directory under one fixed key in ConfigManager3. The
 * setter passes null through unchanged.
 */
package com.cyviren.compass.share.multi

import com.jaldevel.drive.kernel.architecture.config.ConfigManager3

object SaveFilePathStore {

    private const val LAST_SAVE_FILE_PATH = "last_save_file_path"

    fun getLastSaveFilePath(): String {
        val path = ConfigManager3.getInstance().getString(LAST_SAVE_FILE_PATH)
        return path
    }

    fun setLastSaveFilePath(path: String?) {
        ConfigManager3.getInstance().putString(LAST_SAVE_FILE_PATH, path)
    }

}
