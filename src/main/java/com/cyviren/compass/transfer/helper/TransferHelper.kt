package com.cyviren.compass.transfer.helper

import android.content.Context
import com.cyviren.compass.transfer.AppStartupHelper

/**
 * What the file lists set up for transfers when they are created: the default download folder,
 * so that a download started from the list can write into it ([AppStartupHelper.prepare]).
 */
object TransferHelper {

    @JvmStatic
    fun init(context: Context) {
        AppStartupHelper.prepare(context.applicationContext)
    }
}
