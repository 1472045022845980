@file:JvmName("BackupIntents")

package com.cyviren.compass.backup.filebackup

import android.content.Intent

/** An intent to the folder backup service, with the backup type that all its actions carry. */
fun buildIntent(): Intent = BackupServiceLauncher.createBaseIntent()
