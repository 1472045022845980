/*
 * Callback reporting whether a requested permission was granted or refused.
 */
package com.cyviren.compass.offlinedownload.whatsapp

interface IWhatsFileManageListener {
    fun onGrantPermission(isGrant:Boolean)
}
