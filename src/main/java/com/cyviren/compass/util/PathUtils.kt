package com.cyviren.compass.util

import com.jaldevel.drive.cloudfile.utils.FileType

/**
 * Cloud paths as the file lists show them: a file's full path from its folder and name, the name
 * to show, and the list icon of its type.
 */
object PathUtils {

    /**
     * The full path of [name] in [path]. A path that already ends with the name (or is the name)
     * is returned as it is, so joining twice changes nothing.
     */
    @JvmStatic
    fun joinPath(path: String?, name: String?): String {
        val dir = path.orEmpty()
        val file = name.orEmpty()
        if (file.isEmpty() || dir == file || dir.endsWith("/$file")) return dir
        return dir.trimEnd('/') + "/" + file
    }

    /** The last segment of [path]. */
    @JvmStatic
    fun getFileName(path: String?): String = path.orEmpty().trimEnd('/').substringAfterLast('/')

    /** The name to show: [name] itself, or the last segment of [path] when there is no name. */
    @JvmStatic
    fun getDisplayName(path: String?, name: String?): String =
        if (name.isNullOrEmpty()) getFileName(path) else name

    /** A folder's path as the title bar shows it: without a trailing slash, the root as "/". */
    @JvmStatic
    fun getDisplayPath(path: String?): String = path.orEmpty().trimEnd('/').ifEmpty { "/" }

    /** The list icon of a file or folder by its name's type. */
    @JvmStatic
    fun getFileIconResId(name: String?, isDir: Boolean, path: String?): Int =
        FileType.getListDrawableId(getDisplayName(path, name), isDir)

    @JvmStatic
    fun getFileIconResId(name: String?, isDir: Int, path: String?): Int = getFileIconResId(name, isDir == 1, path)

    /** The share-link list calls [getFileIconResId] under this name. */
    @JvmStatic
    fun getIconResId(name: String?, isDir: Boolean, path: String?): Int = getFileIconResId(name, isDir, path)

    /** The share-link list calls [joinPath] under this name. */
    @JvmStatic
    fun buildPath(path: String?, name: String?): String = joinPath(path, name)
}
