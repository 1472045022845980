/*
 * Routes local push message codes to the check that each one starts. Code 302 starts the video tab
 * check, 303 the album check and 304 the storage cleanup push. Because the video check sends 303
 * when it skips and the album check sends 304, the checks run as a chain.
 */
package com.cyviren.compass.push

import android.os.Message
import com.cyviren.compass.base.utils.IEventHandler

class PushMessageHandler : IEventHandler {

    /**
     * canHandle accepts codes 301 through 304.
     */
    override fun canHandle(messageCode: Int): Boolean {
        return messageCode == 301
                || messageCode == 302
                || messageCode == 303
                || messageCode == 304
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
            302 -> {
                EnterVideoTabPush().checkAndNotify()
            }
            303 -> {
                EnterAlbumTabPush().checkAndNotify()
            }
            304 -> {
                CleanStoragePush().tryShow()
            }
        }
    }
}
