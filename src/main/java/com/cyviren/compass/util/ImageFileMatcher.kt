/*
 * Tells whether a file name ends in one of a fixed set of image extensions.
 */
@file:JvmName("ImageFileMatcher")

package com.cyviren.compass.util

import com.jaldevel.drive.cloudfile.utils.FileType

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * \b needs a word character before the dot, so "a.PNG" matches, while ".png" and "a.png.txt" do
 * not.
 */
fun FileType.isImageFile(name: String): Boolean {
    // Case-insensitive, and the extension must end the name.
    val m: Matcher = Pattern.compile("\\b\\.(png|jpeg|jpg|gif|bmp|cur|svg|svgz|tif|tiff|ico|jpe|webp|heic|heif|avci|livp)$", Pattern.CASE_INSENSITIVE).matcher(name)
    return m.find()
}
