/*
 * Builds a file's full path by joining filePath and fileName, both as an extension and in a static
 * form that Java can call.
 */
package com.cyviren.compass.safebox.operate

import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.jaldevel.drive.kernel.system.util.file.PathUtils
fun CloudFile.getFilePreferPath2(): String {
    return PathUtils.joinPath(filePath, fileName)
}

/** The operations' form of the same path: CloudFilePaths.getFilePreferPath2(file). */
object CloudFilePaths {
    /**
     * Lets Java call the method on the class without going through INSTANCE.
     */
    @JvmStatic
    fun getFilePreferPath2(file: CloudFile): String = file.getFilePreferPath2()
}
