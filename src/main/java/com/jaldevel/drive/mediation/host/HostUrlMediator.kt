/*
 * Forwards host address lookups to one IHostUrlMediation set through setMediation. Every getter
 * throws UnsupportedOperationException until that call has been made. After that, each returns the
 * implementation's value unchanged.
 */
package com.jaldevel.drive.mediation.host

import kotlin.jvm.JvmStatic

object HostUrlMediator {
    private var mediation: IHostUrlMediation? = null

    @JvmStatic
    fun setMediation(coreFunctionImpl: IHostUrlMediation) {
        // Each call replaces the previous implementation.
        mediation = coreFunctionImpl
    }

    private fun getMediation(): IHostUrlMediation? {
        // This is thrown for any getter call made before setMediation, so the safe calls in the
        // getters never short-circuit.
        return mediation ?: throw UnsupportedOperationException("Warning =====> ConfigMediation not initialized!!!")
    }

    @JvmStatic
    fun getHostList(): Array<String>? {
        // A null host list from the implementation passes through unchanged.
        return getMediation()?.getHostList()
    }

    @JvmStatic
    fun getApiHost(): String? {
        return getMediation()?.getApiHost()
    }

    @JvmStatic
    fun getWebHost(): String? {
        return getMediation()?.getWebHost()
    }

    @JvmStatic
    fun getUploadHost(): String? {
        return getMediation()?.getUploadHost()
    }

    @JvmStatic
    fun getDownloadHost(): String? {
        return getMediation()?.getDownloadHost()
    }

    @JvmStatic
    fun getCdnHost(): String? {
        return getMediation()?.getCdnHost()
    }

    @JvmStatic
    fun getPcsHost(): String? {
        return getMediation()?.getPcsHost()
    }

    @JvmStatic
    fun getBackupHost(): String? {
        return getMediation()?.getBackupHost()
    }
}
