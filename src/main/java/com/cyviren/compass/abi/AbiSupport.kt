package com.cyviren.compass.abi

import android.os.Build

/** The ABIs this device runs, most preferred first. */
object AbiSupport {
    @JvmStatic
    fun getSupportedAbis(): Array<String> = Build.SUPPORTED_ABIS ?: emptyArray()
}
