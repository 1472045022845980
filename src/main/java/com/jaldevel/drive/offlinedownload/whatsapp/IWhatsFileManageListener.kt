/*
 * Declares a callback that reports whether permission was granted.
 */
package com.jaldevel.drive.offlinedownload.whatsapp

interface IWhatsFileManageListener {
    fun onGrantPermission(isGrant: Boolean)
}
