package com.jaldevel.drive.kernel.base.util.file

import com.cyviren.compass.util.PathUtils

/**
 * The last segment of this path (the file name), empty for a null path.
 */
fun String?.getFileName(): String = PathUtils.getFileName(this)
