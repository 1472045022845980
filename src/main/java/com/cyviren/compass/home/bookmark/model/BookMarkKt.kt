/*
 * Converts a bookmark into ContentValues keyed by the contract's column names, for writing to the
 * database.
 */
@file:JvmName("BookMarkKt")

package com.cyviren.compass.home.bookmark.model

import android.content.ContentValues
import com.torsavio.kotlin.extension.ContentValues
import com.cyviren.compass.home.homecard.domain.BookMarkDTOContract

/**
 * id and isChecked are left out, so storage receives only the other five fields.
 */
fun BookMark.toContentValues(): ContentValues {
    return ContentValues {
        BookMarkDTOContract.iconUrl - iconUrl
        BookMarkDTOContract.name - name
        BookMarkDTOContract.content - content
        BookMarkDTOContract.addTime - addTime
        BookMarkDTOContract.isDefault - isDefault
    }
}
