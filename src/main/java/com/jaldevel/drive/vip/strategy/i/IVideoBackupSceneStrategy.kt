/*
 * Declares how to stop the backup guide and how to query whether a backup is running.
 */
package com.jaldevel.drive.vip.strategy.i

interface IVideoBackupSceneStrategy {
    fun stopBackupGuide()
    fun isBackupRunning(): Boolean
}
