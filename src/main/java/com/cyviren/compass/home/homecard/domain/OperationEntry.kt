package com.cyviren.compass.home.homecard.domain

import com.torsavio.kotlin.extension.ContentValues

/**
 * Builds one row with every field under its contract column, so a new column also needs a line
 * here.
 */
fun OperationEntry.toContentValues() = ContentValues {
    OperationEntryContract.OPERATION_TYPE - this@toContentValues.operationEntryType
    OperationEntryContract.OPERATION_ID - this@toContentValues.operationId
    OperationEntryContract.BEGIN_TIME - this@toContentValues.beginTime
    OperationEntryContract.END_TIME - this@toContentValues.endTime
    OperationEntryContract.UPDATE_TIME - this@toContentValues.updateTime
    OperationEntryContract.TITLE - this@toContentValues.title
    OperationEntryContract.TITLE_COLOR - this@toContentValues.titleColor
    OperationEntryContract.SUBTITLE - this@toContentValues.subtitle
    OperationEntryContract.SUBTITLE_COLOR - this@toContentValues.subtitleColor
    OperationEntryContract.JUMP_LINK - this@toContentValues.jumpLink
    OperationEntryContract.IMG - this@toContentValues.img
    OperationEntryContract.WEIGHT - this@toContentValues.weight
    OperationEntryContract.BUTTON_TEXT - this@toContentValues.buttonText
    OperationEntryContract.STATUS - this@toContentValues.status
    OperationEntryContract.ACTIVITY_ID - this@toContentValues.activityId
    // The language property is stored under the LANG column, not a column named language.
    OperationEntryContract.LANG - this@toContentValues.language
    OperationEntryContract.UNIQUE_KEY - this@toContentValues.uniqueKey
    OperationEntryContract.CLICK_ACTION - this@toContentValues.clickAction
    OperationEntryContract.CLOSE_TIMES - this@toContentValues.closeTimes
}
