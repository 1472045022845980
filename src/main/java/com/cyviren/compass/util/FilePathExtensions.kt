package com.cyviren.compass.util

/** This folder's path joined with [name], as [PathUtils.joinPath] does. */
fun String?.resolveFilePath(name: String?): String = PathUtils.joinPath(this, name)

/** The list icon of the file with this name (or of the folder), as [PathUtils.getFileIconResId] gives it. */
fun String?.getFileIconRes(isDir: Boolean, path: String?): Int = PathUtils.getFileIconResId(this, isDir, path)
