/*
 * Declares three callbacks, each receiving the WhatsFileItem that a save, share or click action
 * targets.
 */
package com.jaldevel.drive.offlinedownload.ui.adapter

import com.jaldevel.drive.offlinedownload.module.WhatsFileItem

interface WhatsAppStatusListener {
    fun onStatusItemSave(whatsFileItem: WhatsFileItem)

    fun onStatusItemShare(whatsFileItem: WhatsFileItem)

    fun onStatusItemClick(whatsFileItem: WhatsFileItem)
}
