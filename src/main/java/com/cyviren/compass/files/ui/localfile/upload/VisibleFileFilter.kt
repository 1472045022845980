package com.cyviren.compass.files.ui.localfile.upload

import java.io.File
import java.io.FileFilter

/** Lets through the files and folders that are not hidden (no leading dot, not flagged hidden). */
class VisibleFileFilter : FileFilter {
    override fun accept(file: File): Boolean = !file.isHidden && !file.name.startsWith(".")
}
