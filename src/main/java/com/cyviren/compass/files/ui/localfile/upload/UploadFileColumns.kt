package com.cyviren.compass.files.ui.localfile.upload

import android.provider.BaseColumns

/**
 * MatrixCursor column definitions for the file picker list.
 *
 * Used by:
 * - [UploadFileSelectViewModel.buildCursorPair] when building MatrixCursors
 * - [UploadFilePagerAdapter.filterCursorByType] when filtering by file type
 *
 * | Index | Column Name      | Type    | Description                              |
 * |-------|-----------------|---------|------------------------------------------|
 * | 0     | _id             | Int     | Row ID                                   |
 * | 1     | FILE_NAME       | String  | File display name                        |
 * | 2     | FILE_PATH       | String  | Absolute path of the local file          |
 * | 3     | FILE_IS_UPLOAD  | Int     | 1 = already uploaded, 0 = new            |
 * | 4     | FILE_SIZE       | Long    | File size in bytes                       |
 * | 5     | FILE_TIME       | Long    | Last modified timestamp in milliseconds  |
 */
class UploadFileColumns : BaseColumns {

    companion object {
        /**
         * Order matters: addRow takes positional arrays, so buildCursorPair and filterCursorByType
         * must supply values in exactly this order, and changing it means changing both
         */
        val columnNames: Array<String> = arrayOf(
            BaseColumns._ID,
            "FILE_NAME",
            "FILE_PATH",
            "FILE_IS_UPLOAD",
            "FILE_SIZE",
            "FILE_TIME"
        )
    }
}
