package com.cyviren.compass.safebox.operate

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
/**
 * Inside RenameContext, its private member extension of the same name takes precedence over this
 * one.
 */
fun CloudFile.getFilePreferPath2(): String {
    return PathUtils.joinPath(filePath, fileName)
}
