/*
 * Maps the cursor's current row to a CloudFile by handing the cursor to the shared
 * LocalMediaFileWrapper instance's createFormCursor.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.cyviren.compass.cloudimage.model.LocalMediaFileWrapper

internal object CloudFileCursorMapper : (Cursor) -> CloudFile {
    override fun invoke(cursor: Cursor): CloudFile {
        return LocalMediaFileWrapper.instance().createFormCursor(cursor)
    }
}
