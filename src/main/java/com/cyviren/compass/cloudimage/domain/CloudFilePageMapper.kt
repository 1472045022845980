/*
 * Builds a preview page from a cursor: CloudFileCursorMapper maps no more than the first four
 * rows, and the result is paired with the cursor's full row count.
 */
package com.cyviren.compass.cloudimage.domain

import android.database.Cursor
import com.jaldevel.drive.cloudfile.io.model.CloudFile
import com.torsavio.kotlin.extension.asSequence
import kotlin.sequences.map
import kotlin.sequences.take
import kotlin.sequences.toList

internal object CloudFilePageMapper : (Cursor) -> Pair<List<CloudFile>, Int> {
    override fun invoke(cursor: Cursor): Pair<List<CloudFile>, Int> {
        val fileList =
            cursor.asSequence()
                .take(4)
                .map(CloudFileCursorMapper)
                .toList()
        // With ten rows, this gives four files paired with 10.
        return fileList to cursor.count
    }
}
