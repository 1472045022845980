/*
 * Turns the backup finish toast ad on only while remote flag "switch_backup_toast_ad" is true.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.switchconfig.RemoteConfigHolder

internal object BackupFinishToastSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.getBoolean("switch_backup_toast_ad")
    }
}
