@file:JvmName("ImageFileMatcher")

package com.cyviren.compass.util

import com.jaldevel.drive.cloudfile.utils.FileType

import java.util.regex.Matcher
import java.util.regex.Pattern

fun FileType.isImageFile(name: String): Boolean {
    // Case-sensitive, and the extension may appear anywhere in the name.
    val m: Matcher = Pattern.compile("\\b\\.(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe|webp|heic|heif|avci|livp)\\b").matcher(name)
    return m.find()
}
