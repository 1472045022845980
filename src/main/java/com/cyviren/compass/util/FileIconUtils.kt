package com.cyviren.compass.util

import com.jaldevel.drive.cloudfile.utils.FileType

/** List icons of files and folders, by the type their name tells. */
object FileIconUtils {

    /** The list icon; there is one icon size, so [large] picks the same one. */
    @JvmStatic
    fun getIconResId(fileName: String?, isDir: Boolean, large: Boolean): Int =
        FileType.getListDrawableId(fileName, isDir)
}
