package com.jaldevel.drive.base.utils

import android.os.Message

/**
 * Callers check shouldHandle with msg.what before passing the message on.
 */
interface IEventHandler {
    /**
     * Check if the message is processed
     */
    fun shouldHandle(what: Int): Boolean

    /**
     * handle Message
     */
    fun handleMessage(msg: Message)
}
