/*
 * Callbacks that WhatsAppStatusAdapter fires with the tapped item: a row tap, the save button and
 * the share button.
 */
package com.cyviren.compass.offlinedownload.ui.adapter

import com.cyviren.compass.offlinedownload.module.WhatsFileItem

/**
 * WhatsAppStatus 行为回调
 */
interface WhatsAppStatusListener {

    fun onStatusItemClick(whatsFileItem: WhatsFileItem)

    fun onStatusItemSave(whatsFileItem: WhatsFileItem)

    fun onStatusItemShare(whatsFileItem: WhatsFileItem)
}
