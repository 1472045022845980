package com.cyviren.compass.feature.init

import android.content.Context
import com.cyviren.compass.transfer.helper.TransferHelper

/** The file list's start-up of the features it needs: the transfers' set-up ([TransferHelper.init]). */
object FeatureInitializer {

    @JvmStatic
    fun init(context: Context) {
        TransferHelper.init(context)
    }
}
