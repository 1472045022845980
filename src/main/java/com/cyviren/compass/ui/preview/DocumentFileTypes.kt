/*
 * Classifies file names through FileType checks: PDF, Excel, Word or PowerPoint names count as
 * office documents, and the narrower check accepts only Word or PowerPoint.
 */
@file:JvmName("DocumentFileTypes")

package com.cyviren.compass.ui.preview

import com.jaldevel.drive.cloudfile.utils.FileType

fun isOfficeDocument(fileName: String): Boolean {
    return FileType.isPDF(fileName)
            || FileType.isExcel(fileName)
            || FileType.isWord(fileName)
            || FileType.isPpt(fileName)
}

fun isWordOrPpt(fileName: String): Boolean {
    return FileType.isWord(fileName) || FileType.isPpt(fileName)
}
