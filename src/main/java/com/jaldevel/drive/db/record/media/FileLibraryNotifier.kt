package com.jaldevel.drive.db.record.media

import android.net.Uri
import com.jaldevel.drive.db.record.contract.FileLibraryContent
import com.jaldevel.drive.db.record.contract.RecordFilesNotifier
import com.torsavio.kotlin.database.Column

/** The media records: the files of each record with the play position and duration of a video. */
object FileLibraryNotifier {

    @JvmField
    val mediaRecordContract = MediaRecordContract

    object MediaRecordContract {
        fun uri(): Uri = FileLibraryContent.getContentUri()

        fun recordIdColumn(): Column = RecordFilesNotifier.RECORD_ID_COLUMN

        fun fsIdColumn(): Column = RecordFilesNotifier.FILE_ID_COLUMN

        fun recordTimeColumn(): Column = RecordFilesNotifier.CREATE_TIME_COLUMN

        fun curPositionColumn(): Column = RecordFilesNotifier.LAST_REMOTE_SYNC

        fun durationColumn(): Column = RecordFilesNotifier.SUCCESS_STATUS
    }
}
