/*
 * Formatting helpers for file rows: one shared English-locale timestamp pattern, and a title
 * produced by joining a directory path with a file name and extracting its display name.
 */
package com.cyviren.compass.share.multi

import com.cyviren.compass.util.PathUtils
import java.text.SimpleDateFormat
import java.util.Locale

object FileDisplayUtils {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH)


    /**
     * Returns the same instance on every call, so all callers share one formatter.
     */
    fun getDateFormat(): SimpleDateFormat = dateFormat

    fun getTitleName2(path: String, name: String): String {
        return resolveTitleName(path, name)
    }

    /**
     * 基础名称提取逻辑 根据path和filename提取显示名称
     */
    private fun resolveTitleName(path: String, name: String): String {
        val realPath = PathUtils.joinPath(path, name)
        return PathUtils.getDisplayName(realPath, name)
    }
}
