package com.cyviren.compass.base

import android.content.Context
import com.cyviren.compass.transfer.transmitter.TransmitterManager

/**
 * The transfer start of a freshly logged-in account: once the upload and download executors of
 * the previous account are reset, transfers are switched on again and the download scheduler is
 * told to look at the new account's waiting tasks.
 */
class LoginInitializer {

    fun init(context: Context) {
        val transmitters = TransmitterManager.getInstance()
        transmitters.reset(true)
        transmitters.scheduleTasks(false)
    }
}
