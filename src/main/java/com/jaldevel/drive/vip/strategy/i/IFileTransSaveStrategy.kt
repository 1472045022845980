/*
 * Declares one check that decides whether a save is intercepted, with a ResultReceiver for
 * reporting back.
 */
package com.jaldevel.drive.vip.strategy.i

import android.content.Context
import android.os.ResultReceiver

interface IFileTransSaveStrategy {

    fun shouldInterceptSave(fromType: Int, sourceLoc: Int, context: Context, listener: ResultReceiver): Boolean

}
