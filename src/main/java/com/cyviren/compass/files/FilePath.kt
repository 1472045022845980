/*
 * Null-safe string and path helpers, where null or empty input returns an empty string before the
 * regex or PathUtils runs.
 */
package com.cyviren.compass.files

import com.jaldevel.drive.kernel.system.util.file.PathUtils
import java.util.regex.Pattern

fun stripWhitespace(str: String?): String {
    return if (str.isNullOrEmpty()) "" else Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("")
}

fun String?.getFileDirectoryWithoutSuffix(): String {
    return if (this.isNullOrEmpty()) "" else PathUtils.getFileDirectoryWithOutSuffix(this)
}
