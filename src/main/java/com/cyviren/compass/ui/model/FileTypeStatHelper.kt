/*
 * Turns a file name into a FileTypeStat code, testing PDF, Excel, Word and PPT in that order; the
 * first match wins, otherwise UNKNOWN's 0.
 */
@file:JvmName("FileTypeStatHelper")

package com.cyviren.compass.ui.model

import com.jaldevel.drive.cloudfile.utils.FileType

fun getFileTypeStat(fileName: String): Int = when {
    FileType.isPDF(fileName) -> FileTypeStat.PDF.type
    FileType.isExcel(fileName) -> FileTypeStat.EXCEL.type
    FileType.isWord(fileName) -> FileTypeStat.WORD.type
    FileType.isPpt(fileName) -> FileTypeStat.PPT.type
    else -> FileTypeStat.UNKNOWN.type
}
