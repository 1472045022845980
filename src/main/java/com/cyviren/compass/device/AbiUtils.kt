package com.cyviren.compass.device

import com.cyviren.compass.abi.AbiSupport

/** The device's preferred ABI (the first supported one), or "unknown" when none is reported. */
object AbiUtils {
    @JvmStatic
    fun getAbi(): String = AbiSupport.getSupportedAbis().firstOrNull() ?: "unknown"
}
