package com.cyviren.compass.util

/** A cloud folder's path joined with a name, as the file lists join them ([PathUtils.joinPath]). */
object FilePathUtils {
    @JvmStatic
    fun concatPath(dir: String?, name: String?): String = PathUtils.joinPath(dir, name)
}

/** [FilePathUtils] under the name the folder picker calls. */
object FilePathUtil {
    @JvmStatic
    fun concatPath(dir: String?, name: String?): String = FilePathUtils.concatPath(dir, name)
}

/** [FilePathUtils] under the name the file-list presenter calls. */
object FilePathHelper {
    @JvmStatic
    fun joinPath(dir: String?, name: String?): String = FilePathUtils.concatPath(dir, name)
}
