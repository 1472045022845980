/*
 * A contract to start or cancel a backup, each call taking a ResultReceiver.
 */
package com.jaldevel.drive.backup.domain

import android.os.ResultReceiver

interface IBackup {
    fun startBackup(resultReceiver: ResultReceiver)
    fun cancelBackup(resultReceiver: ResultReceiver)
}
