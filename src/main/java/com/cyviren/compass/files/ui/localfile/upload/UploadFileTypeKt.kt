/*
 * Defines the seven filter indices, 0 to 6, used as tab positions, and maps each one to a display
 * name, a label and a file-name test that UploadFilePagerAdapter uses to fill each tab's cursor.
 */
package com.cyviren.compass.files.ui.localfile.upload

import android.content.Context
import com.jaldevel.drive.cloudfile.utils.FileType
import com.cyviren.compass.R

// File type filter indices (also used as tab index)
const val TYPE_ALL = 0
const val TYPE_PDF = 1
const val TYPE_WORD = 2
const val TYPE_EXCEL = 3
const val TYPE_PPT = 4
const val TYPE_TXT = 5
const val TYPE_OTHER = 6

fun getTypeName(type: Int, context: Context): String = when (type) {
    TYPE_ALL -> context.getString(R.string.type_pic)
    TYPE_PDF -> context.getString(R.string.type_video)
    TYPE_WORD -> context.getString(R.string.type_document)
    TYPE_EXCEL -> context.getString(R.string.type_audio)
    else -> context.getString(R.string.type_other)
}

/**
 * Only TYPE_ALL and unknown indices read string resources; the other types return fixed lowercase
 * labels.
 */
fun getTypeExtension(type: Int, context: Context): String = when (type) {
    TYPE_ALL -> context.getString(R.string.type_all)
    TYPE_PDF -> "pdf"
    TYPE_WORD -> "word"
    TYPE_EXCEL -> "excel"
    TYPE_PPT -> "ppt"
    TYPE_TXT -> "txt"
    else -> context.getString(R.string.type_other)
}

/**
 * TYPE_ALL and any index outside 1..6 give false. The pager adapter returns the cursor for
 * TYPE_ALL before calling this, so the All tab is not left empty.
 */
fun isTypeMatch(type: Int, name: String) = when (type) {
    TYPE_PDF -> FileType.isPDF(name)
    TYPE_WORD -> FileType.isWord(name)
    TYPE_EXCEL -> FileType.isExcel(name)
    TYPE_PPT -> FileType.isPpt(name)
    TYPE_TXT -> FileType.isTxt(name)
    TYPE_OTHER -> FileType.isOther(name)
    else -> false
}
