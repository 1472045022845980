/*
 * Enables the backed-up file cleaning ad only while remote flag "switch_clean_backed_up_file_ad"
 * is true.
 */
package com.cyviren.compass.ads

import com.cyviren.compass.switchconfig.RemoteConfigHolder

internal object BackedFileCleanSwitch : () -> Boolean {
    override fun invoke(): Boolean {
        return RemoteConfigHolder.getBoolean("switch_clean_backed_up_file_ad")
    }
}
