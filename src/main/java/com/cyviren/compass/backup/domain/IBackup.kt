/*
 * Contract for reporting pending photo and video backup info through a ResultReceiver.
 */
package com.cyviren.compass.backup.domain

import android.os.ResultReceiver

interface IBackup {
    fun requestPhotoBackupInfo(receiver: ResultReceiver)

    fun requestVideoBackupInfo(receiver: ResultReceiver)
}
