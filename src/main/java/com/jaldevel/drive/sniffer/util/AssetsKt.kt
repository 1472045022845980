/*
 * Reads a text asset as one string; forEachLine drops line breaks, so lines are joined without
 * separators.
 */
package com.jaldevel.drive.sniffer.util

import android.content.Context

fun readAsset(context: Context, path: String): String {
    val stringBuilder = StringBuilder()
    context.assets.open(path).bufferedReader().forEachLine {
        stringBuilder.append(it)
    }
    return stringBuilder.toString()
}
