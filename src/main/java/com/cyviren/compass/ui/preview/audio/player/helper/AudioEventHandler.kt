/*
 * Shows or hides the floating audio circle view for event type 5017: it hides the view when the
 * message's boolean extra is true, and shows it otherwise.
 */
package com.cyviren.compass.ui.preview.audio.player.helper

import android.os.Message
import com.cyviren.compass.base.utils.IEventHandler

class AudioEventHandler : IEventHandler {

    override fun handleMessage(message: Message) {
        val bundle = message.data
        val hasList = bundle?.getBoolean("message_extra_data") ?: false
        AudioCircleViewManager.instance.setVisible(!hasList)
    }

    override fun canHandle(type: Int): Boolean {
        return type == 5017
    }
}
